/*
 * Builds the recurrence part of the appointment form: a heading and a preset dropdown, and for the
 * CUSTOM preset an interval amount and unit, a weekday or month-day picker chosen by the unit, and
 * an end rule with a date or count field. Which blocks appear is decided on each recomposition
 * from the current values of the State parameters. Each dropdown's expanded flag lives here, while
 * selections and typed text go to the view model, whose updated states then drive what is shown.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp

import com.obrato.app.R
import com.obrato.app.services.Weekday
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginSmall

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Recurrence section of the appointment form. It only reads the given states; every edit is
 * written back through the view model, so the shown values change only when the view model
 * updates the states.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun RecurrenceOptions(
	presetOptions: List<RecurrencePresetOption>,
	recurrencePreset: State<RecurrencePreset?>,
	viewModel: AppointmentCreationViewModel,
	customAmount: State<String?>,
	customUnitOptions: List<RecurrenceCustomUnitOption>,
	customUnit: State<RecurrenceCustomUnit?>,
	weekdayOptions: List<RecurrenceWeekdayOption>,
	weekDays: State<List<Weekday>?>,
	monthDayOptions: List<RecurrenceMonthDayOption>,
	monthDay: State<RecurrenceMonthDay?>,
	openDateTimePicker: (DateTimeInput) -> Unit,
	endOptions: List<RecurrenceEndOption>,
	recurrenceEnd: State<RecurrenceEnd?>,
	endDate: State<Instant?>,
	endCount: State<String?>
) {
	// spacedBy puts marginDefault between every child, so the Spacers below add their own gap on
	// top of that spacing.
	Column(
		modifier = Modifier.padding(marginDefault),
		verticalArrangement = Arrangement.spacedBy(marginDefault),
		horizontalAlignment = Alignment.Start
	) {
		Text(
			text = stringResource(id = R.string.appointment_creation_header_recurrence),
			fontSize = 18.sp
		)
		// The flag is held here rather than in the menu; the box's onExpandedChange flips it,
		// while the menu gets a setter so it can assign an explicit value.
		var presetMenuExpanded by remember { mutableStateOf(false) }
		ExposedDropdownMenuBox(
			expanded = presetMenuExpanded,
			onExpandedChange = { presetMenuExpanded = !presetMenuExpanded },
			modifier = Modifier.fillMaxWidth()
		) {
			RecurrencePresetMenu(
				presetOptions = presetOptions,
				selectedPreset = recurrencePreset,
				expanded = presetMenuExpanded,
				onExpandedChange = { presetMenuExpanded = it },
				viewModel = viewModel
			)
		}
		// Any other preset, or a null one, shows only the heading and the preset dropdown.
		if (recurrencePreset.value == RecurrencePreset.CUSTOM) {
			// A Spacer has no content size, so padding(marginSmall) makes it twice marginSmall
			// tall.
			Spacer(modifier = Modifier.padding(marginSmall))
			Row(
				horizontalArrangement = Arrangement.spacedBy(marginDefault),
				verticalAlignment = Alignment.CenterVertically
			) {
				// When the preset is CUSTOM, customAmount must be non-null or the !! throws during
				// composition; typed text is stored as a raw String and shows up only after the
				// view-model state changes.
				OutlinedTextField(
					value = customAmount.value!!,
					onValueChange = { viewModel.appointmentRecurrenceCustomAmount.value = it },
					modifier = Modifier.weight(1f),
					label = { Text(text = stringResource(R.string.appointment_creation_label_recurrence_custom_amount)) },
					placeholder = { Text(text = stringResource(R.string.appointment_creation_placeholder_recurrence_custom_amount)) },
					keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
					maxLines = 1
				)
				// Because this remember sits inside the CUSTOM branch, leaving CUSTOM drops the
				// flag, and returning starts with the menu closed.
				var unitMenuExpanded by remember { mutableStateOf(false) }
				ExposedDropdownMenuBox(
					expanded = unitMenuExpanded,
					onExpandedChange = { unitMenuExpanded = !unitMenuExpanded },
					modifier = Modifier.weight(1f)
				) {
					CustomUnitMenu(
						customUnitOptions = customUnitOptions,
						selectedUnit = customUnit,
						expanded = unitMenuExpanded,
						onExpandedChange = { unitMenuExpanded = it },
						viewModel = viewModel
					)
				}
			}
			// Only one of the weekday and month-day blocks can appear, since customUnit holds a
			// single value; other units show neither.
			if (customUnit.value == RecurrenceCustomUnit.WEEKLY) {
				var weekdayMenuExpanded by remember { mutableStateOf(false) }
				ExposedDropdownMenuBox(
					expanded = weekdayMenuExpanded,
					onExpandedChange = { weekdayMenuExpanded = !weekdayMenuExpanded },
					modifier = Modifier.fillMaxWidth()
				) {
					WeekdayMenu(
						weekdayOptions = weekdayOptions,
						selectedWeekdays = weekDays,
						expanded = weekdayMenuExpanded,
						onExpandedChange = { weekdayMenuExpanded = it },
						viewModel = viewModel
					)
				}
			}
			if (customUnit.value == RecurrenceCustomUnit.MONTHLY) {
				var monthDayMenuExpanded by remember { mutableStateOf(false) }
				ExposedDropdownMenuBox(
					expanded = monthDayMenuExpanded,
					onExpandedChange = { monthDayMenuExpanded = !monthDayMenuExpanded },
					modifier = Modifier.fillMaxWidth()
				) {
					MonthDayMenu(
						monthDayOptions = monthDayOptions,
						selectedMonthDay = monthDay,
						expanded = monthDayMenuExpanded,
						onExpandedChange = { monthDayMenuExpanded = it },
						viewModel = viewModel
					)
				}
			}
			// The end-rule row is also inside the CUSTOM branch, so other presets never show an
			// end choice.
			Spacer(modifier = Modifier.padding(marginSmall))
			Row(
				horizontalArrangement = Arrangement.spacedBy(marginDefault),
				verticalAlignment = Alignment.CenterVertically
			) {
				var endMenuExpanded by remember { mutableStateOf(false) }
				ExposedDropdownMenuBox(
					expanded = endMenuExpanded,
					onExpandedChange = { endMenuExpanded = !endMenuExpanded },
					modifier = Modifier.weight(1f)
				) {
					EndTypeMenu(
						endOptions = endOptions,
						selectedEnd = recurrenceEnd,
						expanded = endMenuExpanded,
						onExpandedChange = { endMenuExpanded = it },
						viewModel = viewModel
					)
				}
				// DATE requires endDate to be non-null, since formatting null throws; the zone is
				// needed because an Instant carries none, so a day-month-year pattern cannot be
				// formatted without it.
				if (recurrenceEnd.value == RecurrenceEnd.DATE) {
					// Not editable by typing; a click opens the date picker instead
					OutlinedTextField(
						value = DateTimeFormatter.ofPattern("dd.MM.yyyy")
							.withLocale(Locale.getDefault())
							.withZone(ZoneId.systemDefault())
							.format(endDate.value),
						onValueChange = {},
						modifier = Modifier
							.weight(1f)
							.clickable { openDateTimePicker(DateTimeInput.RECURRENCE_END) },
						enabled = false,
						label = { Text(text = stringResource(R.string.appointment_creation_label_recurrence_end_date)) }
					)
				}
				// COUNT requires endCount to be non-null for the !!; if the end is neither DATE
				// nor COUNT, the weighted end dropdown is the row's only child and takes its full
				// width.
				if (recurrenceEnd.value == RecurrenceEnd.COUNT) {
					OutlinedTextField(
						value = endCount.value!!,
						onValueChange = { viewModel.appointmentRecurrenceEndCount.value = it },
						modifier = Modifier.weight(1f),
						label = { Text(text = stringResource(R.string.appointment_creation_label_recurrence_end_count)) },
						placeholder = { Text(text = stringResource(R.string.appointment_creation_placeholder_recurrence_end_count)) },
						keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
						maxLines = 1
					)
				}
			}
		}
	}
}
