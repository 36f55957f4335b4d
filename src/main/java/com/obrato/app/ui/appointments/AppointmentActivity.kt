package com.obrato.app.ui.appointments

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import com.apollographql.apollo3.exception.ApolloException
import com.google.firebase.analytics.FirebaseAnalytics
import com.obrato.app.graphql.AppointmentQuery
import com.obrato.app.graphql.type.AppointmentParticipantFeedback
import com.obrato.app.services.AppointmentParticipant
import com.obrato.app.services.AppointmentService
import com.obrato.app.services.getApolloClient
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.ui.data.contentView
import java.io.IOException
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppointmentActivity : AppCompatActivity() {

    companion object {
        const val BUNDLE_APPOINTMENT_ID = "id"
        const val BUNDLE_APPOINTMENT_TIMESTAMP = "timestamp"
    }

    private val apolloClient by lazy { getApolloClient(this) }
    private val appointmentService by lazy { getRetrofit(this).create(AppointmentService::class.java) }

    private val viewModel: AppointmentViewModel by lazy {
        ViewModelProvider(this)[AppointmentViewModel::class.java]
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private var appointmentID: Int? = null
    private var appointmentTimestamp: String? = null

    private var feedbackJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Without extras there is no appointment to show, so the screen closes at once.
        if (intent == null || intent.extras == null) {
            finish()
            return
        }
        // getInt returns 0 when the key is absent, so a missing id is taken as null here.
        appointmentID = intent.extras?.takeIf { it.containsKey(BUNDLE_APPOINTMENT_ID) }?.getInt(BUNDLE_APPOINTMENT_ID)
        appointmentTimestamp = intent.extras?.getString(BUNDLE_APPOINTMENT_TIMESTAMP)

        if (appointmentID == null) {
            finish()
            return
        }
        updateAppointment()
        setContent {
            AppointmentActivityLayout(
                viewModel,
                PreferenceManager.getDefaultSharedPreferences(this).getInt("userID", 0),
                { updateAppointment() },
                { status, message -> setAppointmentFeedback(status, message.trim()) }
            )
        }
    }

    private fun updateAppointment() {
        if (appointmentID == null) return
        viewModel.loadingLiveData.postValue(true)

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // CacheAndNetwork can emit twice, cached data first and network data after;
                // distinctUntilChanged skips a second emission equal to the first.
                apolloClient
                        .query(AppointmentQuery(appointmentID!!, Optional.presentIfNotNull(appointmentTimestamp)))
                        .fetchPolicy(FetchPolicy.CacheAndNetwork)
                        .toFlow()
                        .distinctUntilChanged()
                        .collect { response ->
                            if(!response.hasErrors()) {
                                // Responses with GraphQL errors are skipped, so the screen keeps
                                // the last good appointment.
                                viewModel.appointmentLiveData.postValue(response.dataAssertNoErrors.appointment)
                            }
                        }
            } catch (e: ApolloException) {
                // The error is shown on the main thread because it touches the content view.
                withContext(Dispatchers.Main) {
                    handleNetworkError(this@AppointmentActivity.contentView, null)
                }
            } finally {
                // The loading flag is cleared whether collection ends normally or with an error.
                viewModel.loadingLiveData.postValue(false)
            }
        }
    }

    private fun setAppointmentFeedback(status: AppointmentParticipantFeedback, message: String) {
        // A second tap while a request is still running is dropped, so only one feedback request
        // is ever in flight.
        if (feedbackJob?.isActive == true) return
        // Feedback needs the loaded appointment; before the first query result arrives the tap
        // does nothing.
        val appointment = viewModel.appointmentLiveData.value ?: return

        feedbackJob = CoroutineScope(Dispatchers.IO).launch {
            // A missing stored user id reads as 0, which matches no participant in the check
            // below.
            val userID = PreferenceManager.getDefaultSharedPreferences(this@AppointmentActivity).getInt("userID", 0)
            var recurrenceOverride: Instant? = null

            // A user who already answered a recurring appointment answers only this occurrence
            if (appointment.recurrence != null) {
                // Only the current user's own participant entry counts; any answer other than
                // WAITING means they have already responded.
                val userFeedbackFinished  = appointment.participants.any {
                    it?.user?.id == userID && (it.feedback != AppointmentParticipantFeedback.WAITING)
                }
                if (userFeedbackFinished) {
                    // Sending this occurrence's start date limits the change to that single
                    // occurrence instead of the whole series.
                    recurrenceOverride = appointment.startDate
                }
            }

            val response = try {
                appointmentService.setAppointmentFeedback(
                        appointmentID = appointment.id,
                        data = AppointmentParticipant(
                                appointmentID = appointment.id,
                                feedback = when (status) {
                                    // The REST body carries the status as a number: ACCEPTED is 1,
                                    // DECLINED is 2, and every other status is sent as 0.
                                    AppointmentParticipantFeedback.ACCEPTED -> 1
                                    AppointmentParticipantFeedback.DECLINED -> 2
                                    else -> 0
                                },
                                feedbackMessage = message,
                                userID = userID,
                                startDate = recurrenceOverride
                        )
                )
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(this@AppointmentActivity.contentView, this@AppointmentActivity)
                }
                return@launch
            }
            if (response.isSuccessful) {
                // Reloading shows the new answer, and the broadcast, limited to this app's
                // package, tells other receivers that an answer changed.
                updateAppointment()
                sendBroadcast(Intent("appointmentAnswered").setPackage(applicationContext.packageName))
            } else {
                withContext(Dispatchers.Main) {
                    handleAPIError(this@AppointmentActivity.contentView, this@AppointmentActivity, response)
                }
            }
        }
    }
}
