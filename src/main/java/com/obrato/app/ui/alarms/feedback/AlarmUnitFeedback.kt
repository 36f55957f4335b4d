/*
 * Renders an alarm's per-unit feedback tab from LiveData on AlarmDetailsViewModel, choosing one of
 * four states: a loading indicator, a load error with a reload action, a disabled message, or a
 * lazy list of units. The alarm stream is checked first and the settings stream second, so
 * settings are only observed once an alarm exists. The list emits one Unit item per unit: first
 * the units nested in scenarios, then the alarm's direct units, each given the alarm's whole
 * feedback list and end date. The preview functions fill a fresh view model with hand-built query
 * objects from the two fixture builders at the end.
 */
package com.obrato.app.ui.alarms.feedback

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.graphql.type.FeedbackState
import com.obrato.app.services.AlarmSettings
import com.obrato.app.ui.alarms.AlarmDetailsViewModel
import com.obrato.app.ui.alarms.feedback.ui.Unit
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.LayoutLoading
import com.obrato.app.ui.theme.items.LayoutMessage
import com.obrato.app.ui.theme.marginDefault
import java.time.Instant

/**
 * Reads its state straight from the view model's LiveData rather than taking it as parameters, so
 * recomposition follows every posted value; onReload is called only from the error message.
 */
@Composable
fun AlarmUnitFeedbackLayout(viewModel: AlarmDetailsViewModel, onReload: () -> Unit) {
    val alarm by viewModel.alarmLiveData.observeAsState()
    // The initial value of true means that before the first posting the spinner shows, not the
    // error message.
    val isLoading by viewModel.loadingLiveData.observeAsState(true)

    // With no alarm, the loading flag picks the branch: alarm null and loading false gives the
    // error message, whose reload button just forwards to onReload.
    if (alarm == null) {
        if (isLoading)
            LayoutLoading()
        else
            LayoutMessage(stringResource(R.string.loading_error), Icons.Filled.WifiOff, reloadAction = { onReload() })

        // Returning here keeps the settings observer and the list out of composition until an
        // alarm arrives.
        return
    }

    val alarmSettings by viewModel.alarmSettingsLiveData.observeAsState()

    // A null settings value takes the same path as hideFeedback true, so settings that have not
    // been posted yet show the disabled message rather than a spinner.
    if (alarmSettings == null || alarmSettings?.hideFeedback == true) {
        LayoutMessage(stringResource(R.string.alarm_details_feedback_disabled))

        return
    }

    // Despite its name, this becomes true as soon as any unit item is emitted, whether or not that
    // unit has feedback; it is written and then read within the same pass of the LazyColumn
    // content lambda.
    var hasAnyFeedback = false

    val listState = rememberLazyListState()

    // Only the list is wrapped in the theme; the loading, error and disabled layouts above render
    // outside it.
    ObraToTheme {
        Surface() {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(marginDefault),
                verticalArrangement = Arrangement.spacedBy(marginDefault)
            ) {
                // Scenario units are emitted before direct units; for example, scenarios holding 2
                // and 1 units plus 2 direct units give five items in that order.
                for (scenario in alarm!!.alarmResources.scenarios) {
                    for (unit in scenario!!.units) {
                        hasAnyFeedback = true

                        item {
                            // Each item receives the full, unfiltered feedback list of the alarm.
                            Unit(unit!!, alarm!!.feedback, alarm!!.endDate)
                        }
                    }
                }

                for (unit in alarm!!.alarmResources.units) {
                    hasAnyFeedback = true

                    item {
                        Unit(unit!!, alarm!!.feedback, alarm!!.endDate)
                    }
                }

                // The empty-state item appears only when neither the scenarios nor the direct
                // units produced anything, as with the four empty lists in the Empty preview.
                if (!hasAnyFeedback) {
                    item {
                        Column(modifier = Modifier.fillMaxWidth().padding(vertical = Dp(50f)), horizontalAlignment = CenterHorizontally) {
                            Text(stringResource(R.string.alarm_details_feedback_empty), textAlign = TextAlign.Center)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Preview with the full fixture; the list shows five unit items, three from scenarios followed by
 * two direct units.
 */
@Preview(showBackground = true, device = Devices.PIXEL_4)
@Composable
private fun AlarmUnitFeedbackLayoutTest() {
    val viewModel = AlarmDetailsViewModel()
    viewModel.alarmLiveData.value = AlarmQuery.Alarm(0, "", Instant.now(), null, AlarmQuery.Event("", null, null), AlarmQuery.Organization(0, "", null, null, ""), feedbackTestResourcesFeedback(), null, null, feedbackTestResourcesAlarmResources(), "")
    viewModel.alarmSettingsLiveData.value = AlarmSettings(false, false)

    AlarmUnitFeedbackLayout(viewModel = viewModel) { }
}

/**
 * Preview with empty alarm resources but the same feedback fixture, so the list holds only the
 * empty-state text.
 */
@Preview(showBackground = true, device = Devices.PIXEL_4)
@Composable
private fun AlarmUnitFeedbackLayoutTest_Empty() {
    val viewModel = AlarmDetailsViewModel()
    viewModel.alarmLiveData.value = AlarmQuery.Alarm(0, "", Instant.now(), null, AlarmQuery.Event("", null, null), AlarmQuery.Organization(0, "", null, null, ""), feedbackTestResourcesFeedback(), null, null, AlarmQuery.AlarmResources(emptyList(), emptyList(), emptyList(), emptyList()), "")
    viewModel.alarmSettingsLiveData.value = AlarmSettings(false, false)

    AlarmUnitFeedbackLayout(viewModel = viewModel) { }
}

/**
 * Same data as the Empty preview apart from the second AlarmSettings argument.
 */
@Preview(showBackground = true, device = Devices.PIXEL_4)
@Composable
private fun AlarmUnitFeedbackLayoutTest_Disabled() {
    val viewModel = AlarmDetailsViewModel()
    viewModel.alarmLiveData.value = AlarmQuery.Alarm(0, "", Instant.now(), null, AlarmQuery.Event("", null, null), AlarmQuery.Organization(0, "", null, null, ""), feedbackTestResourcesFeedback(), null, null, AlarmQuery.AlarmResources(emptyList(), emptyList(), emptyList(), emptyList()), "")
    viewModel.alarmSettingsLiveData.value = AlarmSettings(false, true)

    AlarmUnitFeedbackLayout(viewModel = viewModel) { }
}

/**
 * Fixture resources: two scenarios holding two units and one unit, two direct units (one with an
 * empty parts list), and two label entries and two user entries that this layout never reads.
 * Colors are given as hex strings.
 */
fun feedbackTestResourcesAlarmResources(): AlarmQuery.AlarmResources {
    return AlarmQuery.AlarmResources(
        listOf(
            AlarmQuery.Scenario(listOf(
                AlarmQuery.Unit(
                    1,
                    "Kampfmittelräumdienst",
                    listOf(
                        AlarmQuery.UnitPart(AlarmQuery.Label(1, "Roter Draht", "#ff0000")),
                        AlarmQuery.UnitPart(AlarmQuery.Label(2, "Blauer Draht", "#ff00ff")),
                    )
                ),
                AlarmQuery.Unit(
                    2,
                    "Pressearbeit",
                    listOf(
                        AlarmQuery.UnitPart(AlarmQuery.Label(3, "Megafonbedienung", "#ff0000")),
                    )
                ),
            )),
            AlarmQuery.Scenario(listOf(
                AlarmQuery.Unit(
                    3,
                    "Mysteriöse Menschen im Anzug",
                    listOf(
                        AlarmQuery.UnitPart(AlarmQuery.Label(4, "Krawattenträger", "#ff0000")),
                    )
                ),
            )),
        ),
        listOf(
            AlarmQuery.Unit1(
                4,
                "Kätzchensammler",
                listOf(
                    AlarmQuery.UnitPart1(AlarmQuery.Label1(5, "Kescher", "#ffff00")),
                )
            ),
            AlarmQuery.Unit1(
                5,
                "Hündchensammler",
                listOf()
            ),
        ),
        listOf(
            AlarmQuery.Label2(
                AlarmQuery.Label3(
                   6,
                   "Panisch-im-Kreis-rennende Personen",
                   "#00ffff"
                ),
            ),
            AlarmQuery.Label2(
                AlarmQuery.Label3(
                    7,
                    "Panisch-mit-den-Händen-wedelnde Personen",
                    "#00ff00"
                ),
            ),
        ),
        listOf(
            AlarmQuery.User1(
                "User 8",
                null,
                0,
                ""
            ),
            AlarmQuery.User1(
                "User 9",
                null,
                0,
                ""
            ),
        ),
    )
}

/**
 * Eight feedback entries covering the RESPONDED, WAITING, SWITCHED and UNAVAILABLE states, with
 * both values of the boolean flag and several zero integer fields, so the preview renders a mix of
 * cases.
 */
fun feedbackTestResourcesFeedback(): List<AlarmQuery.Feedback> {
    return listOf(
        AlarmQuery.Feedback(
            AlarmQuery.User(
                1,
                "User 1",
                null,
                ""
            ),
            1,
            1,
            true,
            FeedbackState.RESPONDED,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                2,
                "User 2",
                null,
                ""
            ),
            1,
            1,
            false,
            FeedbackState.RESPONDED,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                3,
                "User 3",
                null,
                ""
            ),
            3,
            4,
            false,
            FeedbackState.WAITING,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                4,
                "User 4",
                null,
                ""
            ),
            4,
            5,
            false,
            FeedbackState.SWITCHED,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                5,
                "User 5",
                null,
                ""
            ),
            0,
            6,
            false,
            FeedbackState.UNAVAILABLE,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                6,
                "User 6",
                null,
                ""
            ),
            0,
            6,
            false,
            FeedbackState.RESPONDED,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                7,
                "User 7",
                null,
                ""
            ),
            0,
            0,
            false,
            FeedbackState.RESPONDED,
            null
        ),
        AlarmQuery.Feedback(
            AlarmQuery.User(
                8,
                "User 8",
                null,
                ""
            ),
            0,
            0,
            true,
            FeedbackState.RESPONDED,
            null
        ),
    )
}
