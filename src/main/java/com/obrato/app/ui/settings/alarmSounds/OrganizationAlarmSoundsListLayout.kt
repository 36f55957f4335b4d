/*
 * Renders one organization's alarm sound settings from the view model's LiveData and turns taps
 * into calls to the sound picker and to NotificationChannelController. Organization-wide actions
 * pass only organizationID, with a null level to the picker, while severity rows also pass
 * severity.level. The layout never writes to the view model. Every name shown comes from its
 * LiveData, so after a pick (onRefresh is the picker's callback), a reset or a pull, the code
 * hands control to onRefresh.
 */
package com.obrato.app.ui.settings.alarmSounds

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrato.app.R
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.overview.SettingsCard
import com.obrato.app.ui.overview.SettingsRow
import com.obrato.app.ui.soundpicker.SoundPickerDialog
import com.obrato.app.ui.theme.ObraToTheme

/**
 * One organization's sounds: its own sound, then one per event severity level. A tap picks the
 * sound, a long press resets it, so the next broader sound applies again; pulling down calls
 * onRefresh.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun OrganizationAlarmSoundsListLayout(
    viewModel: OrganizationAlarmSoundsListViewModel,
    onRefresh: () -> Unit,
    organizationID: Int,
    organizationName: String,
    soundPicker: SoundPickerDialog
) {
    // Read here, during composition, because the click lambdas below cannot read a
    // CompositionLocal.
    val context = LocalContext.current
    // Starts as true until the LiveData holds a value, so the refresh indicator spins before the
    // first load ends.
    val loading = viewModel.loadingLiveData.observeAsState(true)
    // Empty defaults mean no severity rows and blank sound names until the view model posts data.
    val severities = viewModel.organizationSeveritiesLiveData.observeAsState(emptyList())
    val severitySounds = viewModel.severitySoundsLiveData.observeAsState(emptyMap())
    val defaultSoundName = viewModel.defaultOrganizationSoundName.observeAsState("")
    // Kept across recompositions, so one controller serves every row. It has no key, so a new
    // context would still use the first controller.
    val notificationChannelController = remember { NotificationChannelController(context) }
    // Ties the pull gesture to loading: the state shows refreshing exactly while loading.value is
    // true, and a pull calls onRefresh.
    val pullRefreshState = rememberPullRefreshState(loading.value, onRefresh)

    ObraToTheme {
        Scaffold(topBar = OrganizationAlarmSoundsListLambdas.emptyTitleToolbar) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .pullRefresh(pullRefreshState)
            ) {
                // Scrollable, so a pull on the list reaches pullRefresh.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 20.dp)
                ) {
                    // A single card holds the organization-wide row followed by every severity
                    // row.
                    SettingsCard(organizationName) {
                        // Organization-wide row: the null level tells the picker to set the
                        // organization's own sound, and the reset passes no level.
                        SettingsRow(
                            title = stringResource(R.string.settings_notification_sound_default),
                            modifier = Modifier.combinedClickable(
                                onClick = { soundPicker.pickSound(organizationID, null, onRefresh) },
                                onLongClick = {
                                    notificationChannelController.resetNotificationSound(organizationID)
                                    onRefresh()
                                }
                            )
                        ) {
                            // Blank until the view model has a name.
                            Text(defaultSoundName.value)
                        }
                        // One row per severity, in list order. An empty list leaves only the
                        // organization-wide row.
                        for (severity in severities.value) {
                            // Drawn before each severity row, so every row is separated from the
                            // one above it and nothing follows the last row.
                            Divider()
                            SettingsRow(
                                title = severity.name,
                                modifier = Modifier.combinedClickable(
                                    onClick = {
                                        soundPicker.pickSound(organizationID, severity.level, onRefresh)
                                    },
                                    onLongClick = {
                                        notificationChannelController.resetNotificationSound(
                                            organizationID,
                                            severity.level
                                        )
                                        onRefresh()
                                    }
                                )
                            ) {
                                // A level missing from the map shows blank. For levels 1 and 2
                                // with the map {1: "Chime"}, the second row stays empty.
                                Text(severitySounds.value[severity.level] ?: "")
                            }
                        }
                    }
                }
                // Placed after the Column inside the Box so it draws on top of the list. With
                // scale = false it slides in at full size.
                PullRefreshIndicator(
                    refreshing = loading.value, state = pullRefreshState,
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentColor = MaterialTheme.colors.primary,
                    scale = false
                )
            }
        }
    }
}
