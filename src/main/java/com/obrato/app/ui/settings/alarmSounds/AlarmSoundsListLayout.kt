/*
 * Builds the alarm sounds settings screen from view model LiveData turned into Compose state. The
 * layout observes loading, sounds per organization id, the organizations and their severities. It
 * passes these states to AlarmSoundsListContent together with a pull refresh state and a
 * notification channel controller. The default row and the per-organization rows change sounds
 * through the sound picker dialog, to which they pass onRefresh, or by resetting a channel, after
 * which they call onRefresh.
 */
package com.obrato.app.ui.settings.alarmSounds

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.services.EventSeverity
import com.obrato.app.services.Organization
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.overview.SettingsRow
import com.obrato.app.ui.soundpicker.SoundPickerDialog
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.marginMedium

/**
 * Collects the view model's data as Compose state and hands it to AlarmSoundsListContent; pulling
 * down calls onRefresh.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AlarmSoundsListLayout(
    viewModel: AlarmSoundsListViewModel,
    onRefresh: () -> Unit,
    soundPicker: SoundPickerDialog
) {
    val context = LocalContext.current
    // Starts as true, so the refresh indicator shows until the first loading value arrives.
    val loading = viewModel.loadingLiveData.observeAsState(true)
    // Empty defaults let the rows render before any data arrives; a missing sound shows as empty
    // text.
    val sounds = viewModel.soundsLiveData.observeAsState(emptyMap())
    val organizations = viewModel.organizationsLiveData.observeAsState(emptyList())
    val organizationsSeverities = viewModel.organizationsSeveritiesLiveData.observeAsState(emptyMap())
    // Remembered, so one controller serves the screen across recompositions instead of a new one
    // being made each time.
    val notificationChannelController = remember { NotificationChannelController(context) }
    // The pull state follows the loading flag, so the indicator shows whenever loading is true,
    // not only after a pull.
    val pullRefreshState = rememberPullRefreshState(loading.value, onRefresh)

    ObraToTheme {
        // States are passed on unread, so only the composables that read .value recompose when
        // they change.
        Scaffold(topBar = AlarmSoundsListLambdas.emptyTitleToolbar) { padding ->
            AlarmSoundsListContent(
                padding,
                pullRefreshState,
                soundPicker,
                onRefresh,
                sounds,
                organizations,
                organizationsSeverities,
                notificationChannelController,
                context,
                loading
            )
        }
    }
}

/**
 * The app's default sound (organization 0). It can be changed but not reset, as every other sound
 * falls back to it.
 */
@Composable
internal fun SoundList(
    soundPicker: SoundPickerDialog,
    onRefresh: () -> Unit,
    sounds: State<Map<Int, String>>
) {
    // Organization id 0 is the key of the default sound, both for the picker and in the sounds
    // map.
    SettingsRow(
        title = stringResource(R.string.settings_notification_sound_default),
        modifier = Modifier.clickable { soundPicker.pickSound(0, null, onRefresh) }
    ) {
        Text(sounds.value[0] ?: "")
    }
}

/**
 * One row per organization with its sound. A tap opens the organization's severity sounds when it
 * has severities, otherwise picks its sound directly; a long press resets it to the default.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun OrganizationList(
    organizations: State<List<Organization>>,
    organizationsSeverities: State<Map<Int, List<EventSeverity>>>,
    notificationChannelController: NotificationChannelController,
    onRefresh: () -> Unit,
    context: Context,
    soundPicker: SoundPickerDialog,
    sounds: State<Map<Int, String>>
) {
    Column {
        // The empty text stands in for the rows; the loop below then draws nothing.
        if (organizations.value.isEmpty()) {
            Text(
                text = stringResource(R.string.sound_picker_empty),
                modifier = Modifier.padding(marginMedium)
            )
        }
        organizations.value.forEachIndexed { index, organization ->
            if (index > 0) {
                // Dividers go only between rows, so the first row has none above it.
                Divider()
            }
            // Tap and long press both sit on the row's modifier. A long press resets the channel
            // sound first and calls onRefresh after it, so the row then shows the sound after the
            // reset.
            SettingsRow(
                title = organization.name,
                modifier = Modifier.combinedClickable(
                    onClick = {
                        if (organizationsSeverities.value[organization.id].isNullOrEmpty()) {
                            // A missing entry and an empty list both count as no severities, so
                            // the sound is picked at organization level.
                            soundPicker.pickSound(organization.id, null, onRefresh)
                        } else {
                            // The id and name go along as extras, so the next screen gets both
                            // without another lookup.
                            context.startActivity(
                                Intent(context, OrganizationAlarmSoundsListActivity::class.java)
                                    .putExtra(OrganizationAlarmSoundsListActivity.BUNDLE_ORGANIZATION_ID, organization.id)
                                    .putExtra(OrganizationAlarmSoundsListActivity.BUNDLE_ORGANIZATION_NAME, organization.name)
                            )
                        }
                    },
                    onLongClick = {
                        notificationChannelController.resetNotificationSound(organization.id)
                        onRefresh()
                    }
                )
            ) {
                Text(sounds.value[organization.id] ?: "")
            }
        }
    }
}
