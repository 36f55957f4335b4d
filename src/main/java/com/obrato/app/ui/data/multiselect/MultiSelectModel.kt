package com.obrato.app.ui.data.multiselect

/**
 * One entry of the multi-select dialog. selected and amount are changed in place by the dialog;
 * an amount of -1 stands for all, and amounts are only asked for when the dialog is told so.
 */
data class MultiSelectModel(
    val id: Int,
    val name: String,
    var selected: Boolean = false,
    var amount: Int = -1
)
