/*
 * Builds the alarm-sound settings screen: an app-sounds card, an uppercase organization header,
 * and an organization-sounds card, stacked in a scrolling column inside a pull-to-refresh box. All
 * data comes in as Compose State holders from the caller. The same soundPicker, sounds map and
 * onRefresh callback go to both cards, so they share one picker and one sound map. The refresh
 * indicator sits above the column and follows the loading flag.
 */
package com.obrato.app.ui.settings.alarmSounds

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrato.app.R
import com.obrato.app.services.EventSeverity
import com.obrato.app.services.Organization
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.soundpicker.SoundPickerDialog
import com.obrato.app.ui.theme.marginMedium
import com.obrato.app.ui.theme.marginSmall
import java.util.Locale

/**
 * The opt-in is needed because pullRefresh, PullRefreshState and PullRefreshIndicator are
 * experimental Material APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun AlarmSoundsListContent(
    padding: PaddingValues,
    pullRefreshState: PullRefreshState,
    soundPicker: SoundPickerDialog,
    onRefresh: () -> Unit,
    sounds: State<Map<Int, String>>,
    organizations: State<List<Organization>>,
    organizationsSeverities: State<Map<Int, List<EventSeverity>>>,
    notificationChannelController: NotificationChannelController,
    context: Context,
    loading: State<Boolean>
) {
    // The caller owns pullRefreshState. The pullRefresh modifier on this outer box picks up
    // overscroll from the inner column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .pullRefresh(pullRefreshState)
    ) {
        // Scrollable, so a pull reaches pullRefresh as nested scroll.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // app sound card
            Card { SoundList(soundPicker = soundPicker, onRefresh = onRefresh, sounds = sounds) }
            // marginMedium separates the two cards, while the smaller marginSmall sits between the
            // header and the card it labels.
            Spacer(modifier = Modifier.height(marginMedium))

            // organization sound card
            Text(text = stringResource(R.string.settings_notification_sound_organization).uppercase(Locale.getDefault()))
            Spacer(modifier = Modifier.height(marginSmall))
            Card {
                // The organizations list, the severities map and the sounds map are passed as
                // State, not as plain values. OrganizationList reads them itself, so a change in
                // any of them recomposes that list.
                OrganizationList(
                    organizations = organizations,
                    organizationsSeverities = organizationsSeverities,
                    notificationChannelController = notificationChannelController,
                    onRefresh = onRefresh,
                    context = context,
                    soundPicker = soundPicker,
                    sounds = sounds
                )
            }
        }
        // The indicator is declared after the Column, so it draws on top of the cards. Reading
        // loading.value here recomposes the indicator whenever loading changes. With scale = false
        // the indicator keeps its full size as it is pulled.
        PullRefreshIndicator(
            refreshing = loading.value, state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter),
            contentColor = MaterialTheme.colors.primary,
            scale = false
        )
    }
}
