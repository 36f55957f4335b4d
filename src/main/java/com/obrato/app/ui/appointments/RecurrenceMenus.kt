/*
 * Dropdown menus for an appointment's recurrence settings: preset, custom unit, month day, end
 * type and weekdays. The four single-choice menus turn their option lists into (id, text) pairs
 * and hand them to one generic private menu. That menu shows the chosen text and reports a picked
 * id, which each wrapper writes into its own view model state. The weekday menu is multi-select
 * and writes a whole new list on each toggle. All of them are extensions on
 * `ExposedDropdownMenuBoxScope`, so they must be called inside a dropdown box whose expansion
 * state the caller owns.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.services.Weekday
import com.obrato.app.ui.theme.marginDefault

/**
 * Read-only field showing the chosen option of a recurrence menu, with the menu below it.
 * Picking a row hands its id on and closes the menu.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun <T> ExposedDropdownMenuBoxScope.RecurrenceMenu(
    options: List<Pair<T, String>>,
    selected: T?,
    label: String?,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onSelected: (T) -> Unit,
) {
    // The shown text is that of the first option whose id equals `selected`. A null selection, or
    // an id not in the list, leaves the field empty. A null label omits the label slot entirely
    // rather than showing empty text.
    OutlinedTextField(
        value = options.firstOrNull { it.first == selected }?.second ?: "",
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        readOnly = true,
        label = label?.let { { Text(it) } },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
    )
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = { onExpandedChange(false) },
    ) {
        // Rows appear in list order. The id goes out before the menu closes.
        options.forEach { (id, text) ->
            DropdownMenuItem(onClick = {
                onSelected(id)
                onExpandedChange(false)
            }) {
                Text(text)
            }
        }
    }
}

/**
 * The preset menu has no label. The preset values themselves are the ids, matched by equality
 * against the current selection.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.RecurrencePresetMenu(
    presetOptions: List<RecurrencePresetOption>,
    selectedPreset: State<RecurrencePreset?>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    viewModel: AppointmentCreationViewModel,
) {
    RecurrenceMenu(
        options = presetOptions.map { it.id to it.text },
        selected = selectedPreset.value,
        label = null,
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        onSelected = { viewModel.appointmentRecurrencePreset.value = it },
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CustomUnitMenu(
    customUnitOptions: List<RecurrenceCustomUnitOption>,
    selectedUnit: State<RecurrenceCustomUnit?>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    viewModel: AppointmentCreationViewModel,
) {
    // Same as the preset menu, but it writes the custom recurrence unit.
    RecurrenceMenu(
        options = customUnitOptions.map { it.id to it.text },
        selected = selectedUnit.value,
        label = null,
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        onSelected = { viewModel.appointmentRecurrenceCustomUnit.value = it },
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.MonthDayMenu(
    monthDayOptions: List<RecurrenceMonthDayOption>,
    selectedMonthDay: State<RecurrenceMonthDay?>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    viewModel: AppointmentCreationViewModel,
) {
    // The month day menu is labelled from resources and writes its pick to the month day state.
    RecurrenceMenu(
        options = monthDayOptions.map { it.id to it.text },
        selected = selectedMonthDay.value,
        label = stringResource(R.string.appointment_creation_label_recurrence_month_day),
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        onSelected = { viewModel.appointmentRecurrenceMonthDay.value = it },
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.EndTypeMenu(
    endOptions: List<RecurrenceEndOption>,
    selectedEnd: State<RecurrenceEnd?>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    viewModel: AppointmentCreationViewModel,
) {
    // The end type menu is labelled from resources, and its pick replaces the recurrence end
    // state.
    RecurrenceMenu(
        options = endOptions.map { it.id to it.text },
        selected = selectedEnd.value,
        label = stringResource(R.string.appointment_creation_label_recurrence_end),
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        onSelected = { viewModel.appointmentRecurrenceEnd.value = it },
    )
}

/**
 * Several weekdays can be chosen, so a row toggles its day and the menu stays open. The field
 * lists the chosen days in the order of the options.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.WeekdayMenu(
    weekdayOptions: List<RecurrenceWeekdayOption>,
    selectedWeekdays: State<List<Weekday>?>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    viewModel: AppointmentCreationViewModel,
) {
    // A null weekday list counts as nothing selected, so the field is empty and every box is
    // unchecked.
    val selected = selectedWeekdays.value ?: emptyList()

    // Filtering the options rather than mapping the selection keeps the weekday order of the
    // options. For example, a selection of [Fri, Mon] shows as "Mon, Fri".
    OutlinedTextField(
        value = weekdayOptions.filter { it.id in selected }.joinToString(", ") { it.text },
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text(stringResource(R.string.appointment_creation_label_recurrence_weekdays)) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
    )
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = { onExpandedChange(false) },
    ) {
        weekdayOptions.forEach { option ->
            val checked = option.id in selected
            // The lambda captures `checked` and `selected` from this composition and stores a new
            // list: it removes the day if it is checked, and otherwise appends it. The stored list
            // is therefore in click order, while the field shows option order.
            val toggle = {
                viewModel.appointmentRecurrenceWeekDays.value =
                    if (checked) selected - option.id else selected + option.id
            }
            // The menu is never closed here, so several days can be toggled in one visit.
            DropdownMenuItem(onClick = toggle) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(marginDefault),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Tapping the checkbox runs the same toggle as tapping the row, so either tap
                    // changes the day exactly once.
                    Checkbox(checked = checked, onCheckedChange = { toggle() })
                    Text(option.text)
                }
            }
        }
    }
}
