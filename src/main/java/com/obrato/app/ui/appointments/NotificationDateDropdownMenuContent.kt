package com.obrato.app.ui.appointments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import java.time.Instant

/**
 * Holds no state of its own; every value read here lives in the caller's states.
 */
internal class NotificationDateDropdownMenuContent(
    private val notificationDateSelection: MutableState<NotificationDateOption>,
    private val notificationDateExpanded: MutableState<Boolean>,
    private val notificationDateOptions: List<NotificationDateOption>,
    private val viewModel: AppointmentCreationViewModel,
    private val appointmentStartTime: State<Instant>
) {
    @Composable
    operator fun invoke(
        scope: ExposedDropdownMenuBoxScope
    ) {
        val notificationDateText = notificationDateSelection.value.text
        // Read-only field showing the current choice; changes happen through the dropdown below.
        OutlinedTextField(
            value = notificationDateText,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = `ComposableSingletons$AppointmentCreationActivityKt`.`lambda-20`,
        )
        // The menu's visibility is the shared expanded flag, so any dismiss (outside tap, back)
        // just clears it; the field above never opens the menu itself.
        scope.ExposedDropdownMenu(
            expanded = notificationDateExpanded.value,
            onDismissRequest = { notificationDateExpanded.value = false },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Option rows get the same selection and expanded states, so picking one can update
            // the shown text and close the menu; the view model and start time are passed along
            // for the choice.
            NotificationDateOptionItems(
                notificationDateOptions = notificationDateOptions,
                notificationDateSelection = notificationDateSelection,
                viewModel = viewModel,
                appointmentStartTime = appointmentStartTime,
                notificationDateExpanded = notificationDateExpanded
            )
        }
    }
}
