/*
 * Shows one alarm, chosen by the id in the start intent, and lets the user answer it or open its
 * files. onCreate reads the extras, may let the window show over the lock screen, starts loadAlarm
 * and gives the view model and three callbacks to the Compose layout. Each network step runs on
 * the IO dispatcher and reports through the view model's LiveData, which the layout observes, and
 * errors are shown on the main thread. After a successful answer, the alarm is reloaded and the
 * alarm list is told by broadcast.
 */
package com.obrato.app.ui.alarms

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.apollographql.apollo3.exception.ApolloException
import com.obrato.app.R
import com.obrato.app.graphql.AlarmQuery
import com.obrato.app.services.AlarmService
import com.obrato.app.services.AppFeedback
import com.obrato.app.services.StorageService
import com.obrato.app.services.getApolloClient
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.ui.data.contentView
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Shows one alarm with the tabs details, units and users' feedback. Started from the alarm list,
 * from a notification, and by a push as overlay over other apps.
 */
class AlarmDetailsActivity : AppCompatActivity() {

    /**
     * Keys and tab values that a caller puts into the start intent.
     */
    companion object {
        const val BUNDLE_ALARM_ID = "alarm_id"
        const val BUNDLE_TAB_DESTINATION = "tab_destination"
        const val BUNDLE_IS_OVERLAY = "is_overlay"
        const val TAB_DESTINATION_UNITS = "tab_destination_units"
        const val TAB_DESTINATION_FEEDBACK = "tab_destination_feedback"
    }

    private val apolloClient by lazy { getApolloClient(this) }
    private val alarmService by lazy { getRetrofit(this).create(AlarmService::class.java) }
    private val storageService by lazy { getRetrofit(this).create(StorageService::class.java) }

    private val viewModel: AlarmDetailsViewModel by lazy {
        ViewModelProvider(this)[AlarmDetailsViewModel::class.java]
    }

    /**
     * Taken from the extras in onCreate before anything loads; each alarm query uses it.
     */
    private var alarmID = 0

    /**
     * The answer request in flight, kept so that another tap is ignored while it runs.
     */
    private var feedbackJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without an alarm id there is nothing to show, so the screen closes at once.
        val extras = intent.extras
        if (extras == null || !extras.containsKey(BUNDLE_ALARM_ID)) {
            finish()
            return
        }
        alarmID = extras.getInt(BUNDLE_ALARM_ID)
        // False when the extra is absent.
        val isOverlay = extras.getBoolean(BUNDLE_IS_OVERLAY, false)
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)

        // The overlay shows over the lock screen only when the user allowed it in the settings.
        if (isOverlay && prefs.getBoolean("overlayEnabledLockscreen", false)) {
            // API 27 and later have window methods for this; older versions need the window flags
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
            } else {
                @Suppress("DEPRECATION")
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            }
        }

        // Tab order: details (0), units (1), users' feedback (2).
        val initialPage = when (extras.getString(BUNDLE_TAB_DESTINATION)) {
            TAB_DESTINATION_UNITS -> 1
            TAB_DESTINATION_FEEDBACK -> 2
            else -> 0
        }

        // Loading starts before the content is set, and the view model's loading flag starts as
        // true, so the spinner shows from the start.
        loadAlarm()
        setContent {
            // The answer callback drops the label id and sends only whether the user accepts.
            AlarmDetailsActivityLayout(
                viewModel,
                prefs.getInt("userID", 0),
                isOverlay,
                initialPage,
                { loadAlarm() },
                { openFile(it) },
                { response, _ -> setFeedback(response) }
            )
        }
    }

    /**
     * Loads the alarm, then the alarm settings of its organization.
     */
    private fun loadAlarm() {
        // The flag is set again on every reload, and the finally block clears it whatever the
        // outcome.
        viewModel.loadingLiveData.postValue(true)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Only ApolloException is caught; query and execution errors both end in the
                // network error handler.
                val response = apolloClient.query(AlarmQuery(alarmID)).execute()
                // A response with GraphQL errors keeps the last good alarm on screen.
                val alarm = if (response.hasErrors()) null else response.data?.alarm
                if (alarm != null) {
                    viewModel.alarmLiveData.postValue(alarm)
                    // Settings load inside the same coroutine, so the loading flag stays true
                    // until they arrive as well.
                    loadAlarmSettings(alarm.organization.id)
                }
            } catch (e: ApolloException) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity)
                }
            } finally {
                viewModel.loadingLiveData.postValue(false)
            }
        }
    }

    /**
     * Posts the settings of the alarm's organization. On failure the earlier settings, or null,
     * stay in place.
     */
    private suspend fun loadAlarmSettings(organizationID: Int) {
        val response = try {
            alarmService.getAlarmSettings(organizationID)
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                handleNetworkError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity)
            }
            return
        }
        if (response.isSuccessful) {
            viewModel.alarmSettingsLiveData.postValue(response.body())
        } else {
            withContext(Dispatchers.Main) {
                handleAPIError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity, response)
            }
        }
    }

    /**
     * Sends the user's own answer from this device, then reloads the alarm and tells the alarm
     * list. A tap while an answer is still being sent is dropped.
     */
    private fun setFeedback(response: Boolean) {
        // isActive stays true until the request and its main-thread follow-up are done.
        if (feedbackJob?.isActive == true) return
        // Nothing is sent before an alarm has loaded.
        val alarm = viewModel.alarmLiveData.value ?: return

        feedbackJob = CoroutineScope(Dispatchers.IO).launch {
            // The device id stored in preferences identifies the answering device, and is 0 when
            // none is stored.
            val deviceID = PreferenceManager.getDefaultSharedPreferences(this@AlarmDetailsActivity).getInt("deviceID", 0)
            val result = try {
                alarmService.setAnswer(AppFeedback(alarm.id, deviceID, response, null))
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity)
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (result.isSuccessful) {
                    // The broadcast is limited to this app's package; the alarm list reloads on
                    // it.
                    sendBroadcast(Intent("alarmAnswered").setPackage(applicationContext.packageName))
                    loadAlarm()
                } else {
                    handleAPIError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity, result)
                }
            }
        }
    }

    /**
     * Downloads a file of the alarm into the cache and hands it to an app that can show it.
     */
    private fun openFile(file: AlarmQuery.File) {
        // Set on the main thread before the download, so the spinner shows at once; the finally
        // block posts -1 to hide it.
        viewModel.downloadingFile.value = file.id

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val body = storageService.downloadFile(file.bucketID, file.id)
                // Files go under alarm_files in the cache by their own name, so a later file with
                // the same name overwrites an earlier one.
                val target = File(File(cacheDir, "alarm_files"), file.name)
                target.parentFile?.mkdirs()
                body.byteStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                // Joined from the reply's content type, e.g. type application and subtype pdf give
                // application/pdf; null when the reply has no type.
                val mimeType = body.contentType()?.let { "${it.type}/${it.subtype}" }

                withContext(Dispatchers.Main) {
                    // The cached file is shared through the app's FileProvider, with read
                    // permission granted to the app that opens it.
                    val uri = FileProvider.getUriForFile(this@AlarmDetailsActivity, "$packageName.fileprovider", target)
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, mimeType)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(this@AlarmDetailsActivity, R.string.alarm_details_no_app, Toast.LENGTH_LONG).show()
                    }
                }
            } catch (e: HttpException) {
                withContext(Dispatchers.Main) {
                    // A suspend Retrofit call that returns a body throws HttpException on a
                    // non-success status; its response goes to the usual API error handling.
                    handleAPIError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity, e.response())
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(this@AlarmDetailsActivity.contentView, this@AlarmDetailsActivity)
                }
            } finally {
                viewModel.downloadingFile.postValue(-1)
            }
        }
    }
}
