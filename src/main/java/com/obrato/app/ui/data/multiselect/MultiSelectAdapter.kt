/*
 * Binds MultiSelectModel entries into checkbox rows and records choices in the selectedEntries
 * collection held in MultiSelectDialog's companion rather than in the adapter. Tapping a row
 * toggles its model's selected flag and its membership in that collection. When amounts are asked
 * for, each row's amount field writes parsed numbers back into its model. The dialog passes
 * filtered entries and the search text through setData. Once the query is longer than one
 * character, the matched part of each name is shown in the accent color.
 */
package com.obrato.app.ui.data.multiselect

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obrato.app.R
import com.obrato.app.ui.data.multiselect.MultiSelectDialog.Companion.selectedEntries
import java.util.Locale

class MultiSelectAdapter(private var allEntries: ArrayList<MultiSelectModel>, private val askForAmount: Boolean, private val context: Context) : RecyclerView.Adapter<MultiSelectAdapter.MultiSelectDialogViewHolder>() {

    /**
     * This is set by setData, and a query of one character or less shows plain names.
     */
    private var searchQuery: String = ""

    inner class MultiSelectDialogViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val dialogItemName: TextView = view.findViewById(R.id.dialog_item_name)
        val dialogItemCheckbox: AppCompatCheckBox = view.findViewById(R.id.dialog_item_checkbox)
        val dialogItemAmount: AppCompatEditText = view.findViewById(R.id.dialog_item_amount)
        val dialogButtonAmountAll: AppCompatImageButton = view.findViewById(R.id.dialog_button_amount_all)
        val mainContainer: LinearLayout = view.findViewById(R.id.main_container)
        /**
         * Kept per holder so a recycled row can detach the watcher added by its previous bind.
         */
        var amountWatcher: TextWatcher? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectDialogViewHolder {
        return MultiSelectDialogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.dialog_multiselect_item, parent, false))
    }

    override fun onBindViewHolder(holder: MultiSelectDialogViewHolder, position: Int) {
        val model: MultiSelectModel = allEntries[position]
        // An empty or one-letter query shows the plain name, while "ab" or longer gets
        // highlighting.
        if (searchQuery == "" || searchQuery.length <= 1) {
            holder.dialogItemName.text = model.name
        } else {
            setHighlightedText(position, holder.dialogItemName)
        }
        // A model flagged as selected is added on bind if it is missing, so preselected entries
        // join the shared selection when first shown.
        if (model.selected && !selectedEntries.contains(model)) {
            selectedEntries.add(model)
        }
        // The checkbox follows the shared collection rather than the model flag, so a recycled row
        // shows this entry's state.
        holder.dialogItemCheckbox.isChecked = selectedEntries.contains(model)
        // askForAmount is fixed for the adapter, so rows hidden here are never shown again.
        if (!askForAmount) {
            holder.dialogItemAmount.visibility = View.GONE
            holder.dialogButtonAmountAll.visibility = View.GONE
        }
        // The watcher of an earlier bind goes first, so only this row's watcher fires on edits.
        holder.amountWatcher?.let { holder.dialogItemAmount.removeTextChangedListener(it) }
        // setText runs before the new watcher is attached, so filling in the stored amount does
        // not write back to the model.
        holder.dialogItemAmount.setText(model.amount.toString())
        holder.amountWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                var isSelected = false
                // Text that is not a whole number, including an empty field, stores amount 0.
                var amount = 0
                try {
                    amount = Integer.parseInt(s.toString())
                } catch (ignored: NumberFormatException) { }
                // Re-add the entry so the selection holds the updated amount
                if (selectedEntries.contains(allEntries[holder.bindingAdapterPosition])) {
                    selectedEntries.remove(allEntries[holder.bindingAdapterPosition])
                    isSelected = true
                }
                // bindingAdapterPosition is read at edit time because the row may have moved since
                // it was bound.
                allEntries[holder.bindingAdapterPosition].amount = amount
                if (isSelected) { selectedEntries.add(allEntries[holder.bindingAdapterPosition]) }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        holder.dialogItemAmount.addTextChangedListener(holder.amountWatcher)
        holder.dialogButtonAmountAll.setOnClickListener {
            // Setting -1 as text lets the watcher store it in the model like a typed amount.
            holder.dialogItemAmount.setText("-1")
        }
        // The toggle follows the checkbox's current state, and notifyItemChanged rebinds the row
        // afterwards.
        holder.mainContainer.setOnClickListener {
            if (!holder.dialogItemCheckbox.isChecked) {
                selectedEntries.add(allEntries[holder.bindingAdapterPosition])
                holder.dialogItemCheckbox.isChecked = true
                allEntries[holder.bindingAdapterPosition].selected = true
                notifyItemChanged(holder.bindingAdapterPosition)
            } else {
                selectedEntries.remove(allEntries[holder.bindingAdapterPosition])
                holder.dialogItemCheckbox.isChecked = false
                allEntries[holder.bindingAdapterPosition].selected = false
                notifyItemChanged(holder.bindingAdapterPosition)
            }
        }
    }

    private fun setHighlightedText(position: Int, textView: TextView) {
        val entry: String = allEntries[position].name
        // A single empty state set makes the accent color apply in every view state.
        val colorStates: ColorStateList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(ContextCompat.getColor(context, R.color.colorAccent)))
        val highlightedText: SpannableString = SpannableString(entry)
        // With a null family and size -1, the span leaves the family and text size as they are and
        // changes only the color.
        val highlightSpan: TextAppearanceSpan = TextAppearanceSpan(null, 0, -1, colorStates, null)
        // Name and query are both lowercased, as the dialog matches them, so the shown entries
        // always contain the query.
        val beginPosition: Int = entry.lowercase(Locale.ROOT).indexOf(searchQuery.lowercase(Locale.ROOT))
        // For example, the name "Green Tea" with the query "tea" gives begin 6 and end 9, so "Tea"
        // is colored.
        val endPosition: Int = beginPosition + searchQuery.length
        highlightedText.setSpan(highlightSpan, beginPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = highlightedText
    }

    override fun getItemCount(): Int = allEntries.size

    /**
     * Swaps in the filtered list and the query, then a full notifyDataSetChanged rebinds every
     * visible row with the new highlighting.
     */
    fun setData(data: ArrayList<MultiSelectModel>, query: String, multiSelectAdapter: MultiSelectAdapter) {
        allEntries = data
        searchQuery = query
        multiSelectAdapter.notifyDataSetChanged()
    }
}
