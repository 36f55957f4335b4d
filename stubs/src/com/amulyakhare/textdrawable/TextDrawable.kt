// Stand-in for TextDrawable (com.amulyakhare:com.amulyakhare.textdrawable), which the package
// registry does not serve: a Drawable that fills its bounds with one colour and draws a short
// text (e.g. initials) centred on it in white.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

class TextDrawable private constructor(
    private val text: String,
    color: Int,
    private val width: Int,
    private val height: Int
) : ShapeDrawable(RectShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val area = bounds
        textPaint.textSize = minOf(area.width(), area.height()) / 2f
        // Centre the text's glyph box vertically, not its baseline.
        val baseline = area.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f
        canvas.drawText(text, area.exactCenterX(), baseline, textPaint)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    /** Collects the size, then builds the drawable; beginConfig/endConfig only group the calls. */
    class Builder internal constructor() {
        private var width = -1
        private var height = -1

        fun beginConfig(): Builder = this
        fun width(width: Int): Builder = apply { this.width = width }
        fun height(height: Int): Builder = apply { this.height = height }
        fun endConfig(): Builder = this

        fun buildRect(text: String, color: Int): TextDrawable = TextDrawable(text, color, width, height)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
