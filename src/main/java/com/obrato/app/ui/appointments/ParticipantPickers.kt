/*
 * Renders the participant section of appointment creation: one row for users and one for labels,
 * each a read-only summary field that opens a picker, plus a side button. All selection data
 * arrives as Compose State from the caller, and the user select-all and the label sync toggle
 * write back into AppointmentCreationViewModel. Until organization data has loaded, the fields
 * shimmer, taps on them do nothing and the side buttons are disabled.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.IconToggleButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.SelectAll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.services.Label
import com.obrato.app.services.User
import com.obrato.app.ui.theme.marginDefault
import com.valentinilk.shimmer.Shimmer
import com.valentinilk.shimmer.shimmer

/**
 * The two pickers are supplied by the caller and are only invoked once organizationDataLoaded is
 * true.
 */
@Composable
internal fun ParticipantPickers(
    organizationDataLoaded: Boolean,
    openUserPicker: () -> Unit,
    shimmerInstance: Shimmer,
    viewModel: AppointmentCreationViewModel,
    usersState: State<List<User>?>,
    selectedUsersState: State<List<Int>?>,
    openLabelPicker: () -> Unit,
    labelsState: State<List<Label>?>,
    selectedLabelsState: State<List<Int>?>,
    participantSyncState: State<Boolean?>
) {
    Column(
        modifier = Modifier.padding(all = marginDefault),
        verticalArrangement = Arrangement.spacedBy(marginDefault),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(stringResource(R.string.appointment_creation_header_users), fontSize = 18.sp)
        Row(
            horizontalArrangement = Arrangement.spacedBy(marginDefault),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The shown text keeps the order of the users list, not the selection order: users
            // with ids 1, 2 and 5 and a selection of [5, 1] give user 1 then user 5. A null users
            // list yields an empty field, and so does a null selection, because the contains check
            // falls back to false for every user.
            OutlinedTextField(
                value = usersState.value?.filter { user -> selectedUsersState.value?.contains(user.id) ?: false }
                    ?.joinToString(", ") ?: "",
                onValueChange = {},
                modifier = Modifier.weight(1f)
                    .clickable(onClick = remember(organizationDataLoaded, openUserPicker) {
                        {
                            // With the field disabled it takes no focus or typing, so this
                            // clickable modifier is the only way in. The check stops a tap from
                            // opening the picker before data exists. remember keys the lambda on
                            // both values, so it is rebuilt only when they change.
                            if (organizationDataLoaded) {
                                openUserPicker()
                            }
                        }
                    })
                    .then(
                        if (!organizationDataLoaded) Modifier.shimmer(shimmerInstance)
                        else Modifier
                    ),
                enabled = false,
                readOnly = false,
                label = { Text(stringResource(R.string.appointment_creation_label_users)) },
                placeholder = { Text(stringResource(R.string.appointment_creation_input_users)) },
                leadingIcon = { Icon(Icons.Filled.Person, contentDescription = null) },
                singleLine = false,
                maxLines = 3,
            )
            IconButton(
                // Selects every loaded user at once
                onClick = remember(viewModel, usersState) {
                    {
                        // Replaces the whole selection with the id of every loaded user: ids 3 and
                        // 7 give [3, 7]. If no users are loaded, it writes an empty list, which
                        // clears the selection.
                        viewModel.appointmentSelectedUsers.value = usersState.value?.map { it.id } ?: emptyList()
                    }
                },
                enabled = organizationDataLoaded,
                content = { Icon(Icons.Filled.SelectAll, stringResource(R.string.appointment_creation_select_all_users)) },
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(marginDefault),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Labels are shown by name in the order of the labels list: labels A (id 1) and B (id
            // 2) with selection [2] show "B". A null list or a null selection gives an empty
            // field.
            OutlinedTextField(
                value = labelsState.value?.filter { label -> selectedLabelsState.value?.contains(label.id) ?: false }
                    ?.joinToString(", ") { label -> label.name } ?: "",
                onValueChange = {},
                modifier = Modifier.weight(1f)
                    .clickable(onClick = remember(organizationDataLoaded, openLabelPicker) {
                        {
                            // Same guard as the user field: taps made while data is still loading
                            // are ignored.
                            if (organizationDataLoaded) {
                                openLabelPicker()
                            }
                        }
                    })
                    .then(
                        if (!organizationDataLoaded) Modifier.shimmer(shimmerInstance)
                        else Modifier
                    ),
                enabled = false,
                readOnly = false,
                label = { Text(stringResource(R.string.appointment_creation_label_labels)) },
                placeholder = { Text(stringResource(R.string.appointment_creation_input_labels)) },
                leadingIcon = { Icon(Icons.AutoMirrored.Filled.Label, contentDescription = null) },
                singleLine = false,
                maxLines = 3,
            )
            // participantSyncState must already hold a value when this row composes, because it is
            // read with a non-null assertion. Toggling writes the new value straight into
            // appointmentLabelParticipantSync, and the icon follows that same state.
            IconToggleButton(
                checked = participantSyncState.value!!,
                onCheckedChange = remember(viewModel) {
                    { value -> viewModel.appointmentLabelParticipantSync.value = value }
                },
                enabled = organizationDataLoaded,
                content = { ParticipantSyncIcon(participantSyncState) },
            )
        }
    }
}
