/*
 * Draws the notification-time picker inside an exposed dropdown menu box: a read-only field
 * showing the chosen option, and a menu listing the options. The caller owns the selection and
 * expanded states. Any write to them recomposes both the field and the menu.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import java.time.Instant

/**
 * The receiver scope restricts calls to inside an ExposedDropdownMenuBox, which is what makes
 * ExposedDropdownMenu available below.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.NotificationDateDropdownMenuContent(
    notificationDateSelection: MutableState<NotificationDateOption>,
    notificationDateExpanded: MutableState<Boolean>,
    notificationDateOptions: List<NotificationDateOption>,
    viewModel: AppointmentCreationViewModel,
    appointmentStartTime: State<Instant?>
) {
    // Reading the state value here makes the field recompose whenever an option item writes a new
    // selection.
    val notificationDateText = notificationDateSelection.value.text
    // Read-only field showing the current choice; changes happen through the dropdown below.
    OutlinedTextField(
        value = notificationDateText,
        onValueChange = {},
        modifier = Modifier.fillMaxWidth(),
        readOnly = true,
        label = { Text(stringResource(R.string.appointment_creation_label_notification_time)) },
    )
    // Visibility follows the shared expanded flag. Dismissing by tapping outside only sets it to
    // false and leaves the selection unchanged.
    ExposedDropdownMenu(
        expanded = notificationDateExpanded.value,
        onDismissRequest = { notificationDateExpanded.value = false },
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Option items receive the same state objects, so whatever they write shows up in the
        // field above and in the menu's expanded flag.
        NotificationDateOptionItems(
            notificationDateOptions = notificationDateOptions,
            notificationDateSelection = notificationDateSelection,
            viewModel = viewModel,
            appointmentStartTime = appointmentStartTime,
            notificationDateExpanded = notificationDateExpanded
        )
    }
}
