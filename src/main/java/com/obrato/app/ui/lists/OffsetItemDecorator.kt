package com.obrato.app.ui.lists

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds the same offsets around every item of a list. The offsets are in pixels, as
 * Resources.getDimension returns them for the dp dimensions the lists pass.
 */
class OffsetItemDecorator(
    private val top: Float,
    private val right: Float,
    private val bottom: Float,
    private val left: Float
) : RecyclerView.ItemDecoration() {

    /**
     * One offset on all four sides.
     */
    constructor(offset: Float) : this(offset, offset, offset, offset)

    /**
     * One offset above and below, another left and right.
     */
    constructor(vertical: Float, horizontal: Float) : this(vertical, horizontal, vertical, horizontal)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // toInt truncates, so 8.7 px becomes 8. Rect.set takes left, top, right, bottom, which
        // differs from the constructor's top, right, bottom, left order.
        outRect.set(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }
}
