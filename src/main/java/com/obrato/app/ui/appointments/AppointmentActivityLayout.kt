/*
 * Builds the appointment screen in Compose: a toolbar titled with the appointment name, a details
 * tab and a feedback tab, and pull-to-refresh over both. Data comes from the view model's
 * LiveData. Refresh requests and feedback choices go back to the caller through the two callbacks.
 * A preview fills a view model with sample data.
 */
package com.obrato.app.ui.appointments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.obrato.app.R
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.ui.appointments.details.AppointmentDetailsLayout
import com.obrato.app.ui.appointments.feedback.AppointmentFeedbackLayout
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.items.TabItem
import com.obrato.app.ui.theme.items.Tabs
import com.obrato.app.ui.theme.items.Toolbar
import java.time.Instant

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AppointmentActivityLayout(
    viewModel: AppointmentViewModel,
    currentUserID: Int,
    onRefresh: () -> Unit,
    onFeedbackSelection: (AppointmentParticipantFeedback, String) -> Unit
) {
    val appointment by viewModel.appointmentLiveData.observeAsState()
    // Defaults to true, so the refresh indicator shows until the view model posts a loading value.
    val loading by viewModel.loadingLiveData.observeAsState(true)
    // Reads the same loading flag as the indicator, so a pull only calls onRefresh and the spinner
    // then follows the view model's flag, not the gesture.
    val state = rememberPullRefreshState(loading, { onRefresh() })

    ObraToTheme {
        Scaffold(
            topBar = { Toolbar(title = appointment?.name ?: "") }
        ) { padding ->
            Box(modifier = Modifier
                .padding(padding)
                .pullRefresh(state)) {
                Tabs(
                    listOf(
                        TabItem(stringResource(R.string.appointment_details_tab_details)) {
                            // Both tabs take the same view model, so they show one shared
                            // appointment and share the refresh callback.
                            AppointmentDetailsLayout(viewModel, currentUserID, { onRefresh() }, onFeedbackSelection)
                        },
                        TabItem(stringResource(R.string.appointment_details_tab_feedback)) {
                            AppointmentFeedbackLayout(viewModel, { onRefresh() })
                        }
                    )
                )
                // Placed after the Tabs inside the Box, so it is drawn on top of them, pinned to
                // the top center.
                PullRefreshIndicator(
                    loading,
                    state,
                    Modifier.align(Alignment.TopCenter),
                    contentColor = MaterialTheme.colors.primary
                )
            }
        }
    }
}

@Preview
@Composable
private fun AppointmentActivityLayoutTest() {
    val model = AppointmentViewModel()
    model.appointmentLiveData.value = AppointmentQuery.Appointment(
        1,
        AppointmentQuery.Organization("ACME AG", null, 0, ""),
        "Termin",
        "Mein Test-Termin",
        AppointmentQuery.Creator("Peter Parker", null, 0, ""),
        Instant.now(),
        Instant.now(),
        emptyList(),
        null,
        ""
    )
    AppointmentActivityLayout(model, 1, {}) { _, _ -> }
}
