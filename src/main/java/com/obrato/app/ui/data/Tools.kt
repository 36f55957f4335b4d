/*
 * Gives an Activity the first child view of its content frame.
 */
package com.obrato.app.ui.data

import android.app.Activity
import android.view.View
import android.view.ViewGroup

val Activity.contentView: View?
    get() = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
