/*
 * Shows a dialog of entries to tick, with a live search field on top, and reports the result
 * through a listener. Callers chain the setters to store the title, button texts, amount flag,
 * entries and listener, then show the fragment. onCreateDialog reads those fields only when it
 * runs, so setter calls made after the dialog is created do not reach it. On creation the
 * companion's selectedEntries is reset to the entries already marked selected, the adapter gets
 * the full list, and the search field swaps in filtered copies. The positive button passes a copy
 * of selectedEntries, and the negative one only calls onCancel.
 */
package com.obrato.app.ui.data.multiselect

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obrato.app.R
import java.util.Locale

/**
 * A dialog listing entries to tick, with a search field above them and, when askForAmount is set,
 * an amount per entry. Set up with the builder calls, then shown with show(fragmentManager, tag).
 * The ticked entries are handed to the SubmitCallbackListener on the positive button.
 */
class MultiSelectDialog : AppCompatDialogFragment() {

    companion object {
        /**
         * The entries ticked in the open dialog, shared with MultiSelectAdapter. It is refilled
         * from the entries marked selected whenever a dialog is created.
         */
        val selectedEntries = ArrayList<MultiSelectModel>()
    }

    /**
     * Receives the outcome of the buttons: onSelected with a copy of the ticked entries on the
     * positive one, onCancel on the negative one.
     */
    interface SubmitCallbackListener {
        fun onSelected(selectedEntries: ArrayList<MultiSelectModel>)
        fun onCancel()
    }

    private var title: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var askForAmount = false
    /**
     * The caller's list itself is kept, not a copy; search builds new lists from it and never
     * changes this one.
     */
    private var entries = ArrayList<MultiSelectModel>()
    private var submitCallbackListener: SubmitCallbackListener? = null

    fun title(title: String): MultiSelectDialog = apply { this.title = title }

    fun positiveText(text: String): MultiSelectDialog = apply { this.positiveText = text }

    fun negativeText(text: String): MultiSelectDialog = apply { this.negativeText = text }

    fun askForAmount(askForAmount: Boolean): MultiSelectDialog = apply { this.askForAmount = askForAmount }

    fun multiSelectList(list: ArrayList<MultiSelectModel>): MultiSelectDialog = apply { this.entries = list }

    fun onSubmit(callback: SubmitCallbackListener): MultiSelectDialog = apply { this.submitCallbackListener = callback }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        // Clearing first drops entries left from an earlier dialog; e.g. entries A (selected) and
        // B (not selected) give selectedEntries [A].
        selectedEntries.clear()
        selectedEntries.addAll(entries.filter { it.selected })

        val multiSelectAdapter = MultiSelectAdapter(entries, askForAmount, context)
        val padding = resources.getDimensionPixelSize(R.dimen.medium_margin)

        val searchInput = EditText(context).apply {
            hint = getString(R.string.multiselect_search)
            inputType = InputType.TYPE_CLASS_TEXT
            maxLines = 1
        }
        // The list shows the entries whose name contains the query, ignoring case.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val query = s.toString()
                // Both sides are lowercased with Locale.ROOT, so matching does not depend on the
                // device language, and an empty query keeps every entry; e.g. query "Ma" keeps
                // "mark" and "Emma" but drops "Tom".
                val filtered = ArrayList(entries.filter { it.name.lowercase(Locale.ROOT).contains(query.lowercase(Locale.ROOT)) })
                multiSelectAdapter.setData(filtered, query, multiSelectAdapter)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        val recyclerView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = multiSelectAdapter
        }

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Full padding at the sides, half at the top and none at the bottom.
            setPadding(padding, padding / 2, padding, 0)
            addView(searchInput, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }

        // The positive button hands over a new ArrayList, so the listener keeps its result even
        // after the next dialog clears selectedEntries.
        return MaterialAlertDialogBuilder(context)
            .setTitle(title)
            .setView(layout)
            .setPositiveButton(positiveText) { _, _ ->
                submitCallbackListener?.onSelected(ArrayList(selectedEntries))
            }
            .setNegativeButton(negativeText) { _, _ ->
                submitCallbackListener?.onCancel()
            }
            .create()
    }
}
