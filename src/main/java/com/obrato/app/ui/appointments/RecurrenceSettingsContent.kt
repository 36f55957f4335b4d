package com.obrato.app.ui.appointments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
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
 * Recurrence section of the appointment form, run as a composable lambda. It only reads the given
 * states; every edit is written back through the view model, so the shown values change only when
 * the view model updates the states.
 */
private class RecurrenceSettingsContent(
	private val presetOptions: List<RecurrencePresetOption>,
	private val recurrencePreset: State<RecurrencePreset>,
	private val viewModel: AppointmentCreationViewModel,
	private val customAmount: State<String>,
	private val customUnitOptions: List<RecurrenceCustomUnitOption>,
	private val customUnit: State<RecurrenceCustomUnit>,
	private val weekdayOptions: List<RecurrenceWeekdayOption>,
	private val weekDays: State<List<Weekday>>,
	private val monthDayOptions: List<RecurrenceMonthDayOption>,
	private val monthDay: State<RecurrenceMonthDay>,
	private val openDateTimePicker: (DateTimeInput) -> Unit,
	private val endOptions: List<RecurrenceEndOption>,
	private val recurrenceEnd: State<RecurrenceEnd>,
	private val endDate: State<Instant>,
	private val endCount: State<String>
) : (@Composable () -> Unit) {

	/**
	 * These readers only return the state's current value. Reading it inside invoke subscribes
	 * this composition, so a change to any of these states recomposes the section.
	 */
	private fun recurrencePresetValue(state: State<RecurrencePreset>): RecurrencePreset =
		state.value

	private fun customAmountValue(state: State<String>): String =
		state.value

	private fun customUnitValue(state: State<RecurrenceCustomUnit>): RecurrenceCustomUnit =
		state.value

	private fun recurrenceEndValue(state: State<RecurrenceEnd>): RecurrenceEnd =
		state.value

	private fun endDateValue(state: State<Instant>): Instant =
		state.value

	private fun endCountValue(state: State<String>): String =
		state.value

	@Composable
	override operator fun invoke() {
		Column(
			modifier = Modifier.padding(marginDefault),
			verticalArrangement = Arrangement.spacedBy(marginDefault),
			horizontalAlignment = Alignment.Start
		) {
			Text(
				text = stringResource(id = R.string.appointment_creation_header_recurrence),
				fontSize = 18.sp
			)
			// The state object is kept apart from the delegated var so it can be handed to
			// EndTypeMenu below; the other menus only need their own flag.
			val presetMenuExpandedState = remember { mutableStateOf(false) }
			var presetMenuExpanded by presetMenuExpandedState
			// Toggling on each expand request means a second tap on the field closes the menu
			// again.
			ExposedDropdownMenuBox(
				expanded = presetMenuExpanded,
				onExpandedChange = { presetMenuExpanded = !presetMenuExpanded },
				modifier = Modifier.fillMaxWidth()
			) {
				RecurrencePresetMenu(
					presetOptions = presetOptions,
					selectedPreset = recurrencePreset,
					expanded = presetMenuExpanded,
					viewModel = viewModel
				)
			}
			// Amount, unit, weekday, month day and end fields exist only for the custom preset.
			// When another preset is chosen, their remembered menu flags leave composition, and
			// they start closed again once the custom preset returns.
			if (recurrencePresetValue(recurrencePreset) == RecurrencePreset.CUSTOM) {
				Spacer(modifier = Modifier.padding(marginSmall))
				Row(
					horizontalArrangement = Arrangement.spacedBy(marginDefault),
					verticalAlignment = Alignment.CenterVertically
				) {
					// Typing is written straight to the view model without filtering. The number
					// keyboard is only a hint, so the amount may still be empty or hold non-digit
					// characters, and anything that reads it has to handle that.
					OutlinedTextField(
						value = customAmountValue(customAmount)!!,
						onValueChange = { viewModel.appointmentRecurrenceCustomAmount.value = it },
						modifier = Modifier.weight(1f),
						label = { Text(text = stringResource(R.string.appointment_creation_label_recurrence_custom_amount)) },
						placeholder = { Text(text = stringResource(R.string.appointment_creation_placeholder_recurrence_custom_amount)) },
						keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
						maxLines = 1
					)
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
							viewModel = viewModel
						)
					}
				}
				// The weekday and month-day pickers appear only for the matching unit, so at most
				// one of them is shown at a time.
				if (customUnitValue(customUnit) == RecurrenceCustomUnit.WEEKLY) {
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
							viewModel = viewModel
						)
					}
				}
				if (customUnitValue(customUnit) == RecurrenceCustomUnit.MONTHLY) {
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
							viewModel = viewModel
						)
					}
				}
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
						// The preset menu's expanded state goes to this menu as the state object,
						// not its current value, so the end menu can read or set whether the
						// preset menu is open.
						EndTypeMenu(
							endOptions = endOptions,
							selectedEnd = recurrenceEnd,
							expanded = endMenuExpanded,
							viewModel = viewModel,
							presetMenuExpanded = presetMenuExpandedState
						)
					}
					// The format "dd.MM.yyyy" has only numeric fields, so the locale has no
					// visible effect. The zone is needed because an Instant has no calendar
					// fields, and formatting it without one throws. The day shown is the end
					// instant's day in the device's zone, so it can differ from the UTC day near
					// midnight.
					if (recurrenceEndValue(recurrenceEnd) == RecurrenceEnd.DATE) {
						// Not editable by typing; a click opens the date picker instead
						OutlinedTextField(
							value = DateTimeFormatter.ofPattern("dd.MM.yyyy")
								.withLocale(Locale.getDefault())
								.withZone(ZoneId.systemDefault())
								.format(endDateValue(endDate)),
							onValueChange = {},
							modifier = Modifier
								.weight(1f)
								.clickable { openDateTimePicker(DateTimeInput.RECURRENCE_END) },
							enabled = false,
							label = { Text(text = stringResource(R.string.appointment_creation_label_recurrence_end_date)) }
						)
					}
					// The count field follows the same rule as the amount field: the raw text is
					// stored, and it may be empty or not a number.
					if (recurrenceEndValue(recurrenceEnd) == RecurrenceEnd.COUNT) {
						OutlinedTextField(
							value = endCountValue(endCount)!!,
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
}
