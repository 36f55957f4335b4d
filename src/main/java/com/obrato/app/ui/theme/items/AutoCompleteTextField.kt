package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged

/**
 * Text field with a menu of suggestions below it. The caller owns the text and the suggestions:
 * typing reports the new text through onValueChange, the clear button calls onClear, and picking a
 * suggestion calls onItemSelected. onFocus runs when the field loses focus. The menu opens while
 * the user types and there are suggestions to show.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun <T> AutoCompleteTextField(
    modifier: Modifier = Modifier,
    value: String,
    label: String,
    results: List<T>,
    onValueChange: (String) -> Unit,
    onClear: () -> Unit,
    onFocus: () -> Unit,
    onItemSelected: (T) -> Unit,
    itemContent: @Composable (T) -> Unit
) {
    // The open state is local and starts closed; the caller only controls text and results.
    var expanded by remember { mutableStateOf(false) }

    // Box and menu both require results, so the menu stays closed while there are no suggestions.
    // When results arrive after typing, it opens without another keystroke.
    ExposedDropdownMenuBox(
        expanded = expanded && results.isNotEmpty(),
        onExpandedChange = { expanded = it },
        modifier = modifier
    ) {
        // Every keystroke sets expanded again, which reopens a menu the user dismissed.
        OutlinedTextField(
            value = value,
            onValueChange = {
                expanded = true
                onValueChange(it)
            },
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { if (!it.isFocused) onFocus() },
            label = { Text(label) },
            singleLine = true,
            trailingIcon = if (value.isNotEmpty()) {
                {
                    // Shown only while there is text. onClear must empty value itself, as the
                    // field does not change it.
                    IconButton(onClick = onClear) {
                        Icon(Icons.Filled.Clear, null)
                    }
                }
            } else null
        )
        // Dismissing closes the menu, but the next keystroke reopens it.
        ExposedDropdownMenu(
            expanded = expanded && results.isNotEmpty(),
            onDismissRequest = { expanded = false }
        ) {
            // Picking closes the menu before reporting the item. The text is left to the caller to
            // update.
            results.forEach { item ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onItemSelected(item)
                }) {
                    itemContent(item)
                }
            }
        }
    }
}
