/*
 * Shows and refreshes the alarm sound settings for one organization whose id and name arrive in
 * the intent extras. On creation it reads the organization's default sound from the notification
 * channel controller. It then fetches the organization's event severities on an IO coroutine and
 * looks up the selected sound for each severity level. Results and a shared loading flag go into
 * the view model's LiveData, which the Compose layout observes. The layout's refresh callback runs
 * both loads again.
 */
package com.obrato.app.ui.settings.alarmSounds

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.obrato.app.services.EventService
import com.obrato.app.services.EventSeverity
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.soundpicker.SoundPickerDialog

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrganizationAlarmSoundsListActivity : AppCompatActivity() {
    companion object {
        const val BUNDLE_ORGANIZATION_ID = "organization_id"
        const val BUNDLE_ORGANIZATION_NAME = "organization_name"
    }

    /**
     * Obtained through ViewModelProvider, so the same instance outlives configuration changes of
     * this activity.
     */
    private val viewModel: OrganizationAlarmSoundsListViewModel by lazy {
        ViewModelProvider(this).get(OrganizationAlarmSoundsListViewModel::class.java)
    }
    private val eventService: EventService by lazy {
        getRetrofit(this).create(EventService::class.java)
    }

    /**
     * Assigned once in onCreate; the later `!!` uses rely on onCreate having passed its checks
     * before anything else runs.
     */
    private var organizationID: Int? = null
    private var organizationName: String? = null
    private lateinit var soundPickerDialog: SoundPickerDialog
    private lateinit var notificationChannelController: NotificationChannelController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without extras there is no organization to show, so the activity closes before any
        // setup.
        if (intent == null || intent.extras == null) {
            finish()
            return
        } else {
            organizationID = intent.extras?.getInt(BUNDLE_ORGANIZATION_ID)
            organizationName = intent.extras?.getString(BUNDLE_ORGANIZATION_NAME)
            if (organizationID == null || organizationName == null) {
                finish()
                return
            }
        }
        // Both loads below use the controller, so it must be assigned first; reading an unassigned
        // lateinit property throws.
        notificationChannelController = NotificationChannelController(this)
        soundPickerDialog = SoundPickerDialog(this, supportFragmentManager)
        updateOrganizationDefaultSound()
        getSeveritiesForOrganization()
        setContent {
            OrganizationAlarmSoundsListLayout(
                viewModel,
                {
                    // As on create: the default sound's own loading flag goes before the fetch
                    // sets its own.
                    updateOrganizationDefaultSound()
                    getSeveritiesForOrganization()
                },
                organizationID!!,
                organizationName!!,
                soundPickerDialog
            )
        }
    }

    private fun updateOrganizationDefaultSound() {
        // postValue hands the value to the main thread, and posts made before it runs collapse
        // into the last one, so observers may see only the final false.
        viewModel.loadingLiveData.postValue(true)
        val soundName =
            notificationChannelController.getSelectedNotificationSoundName(organizationID!!)
        viewModel.defaultOrganizationSoundName.postValue(soundName)
        viewModel.loadingLiveData.postValue(false)
    }

    private fun getSeveritiesForOrganization() {
        viewModel.loadingLiveData.postValue(true)
        // A new IO-dispatched scope is created for each call, keeping the network request off the
        // main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                eventService.getEventSeverities(organizationID!!)
            } catch (e: IOException) {
                handleNetworkError(contentView, null)
                viewModel.loadingLiveData.postValue(false)
                return@launch
            }
            // HTTP error statuses come back without an exception and are handled here instead,
            // again clearing the flag.
            if (!response.isSuccessful) {
                handleAPIError(contentView, this@OrganizationAlarmSoundsListActivity, response)
                viewModel.loadingLiveData.postValue(false)
                return@launch
            }
            val severities = response.body()!!
            // Severities are posted before their sound map, and loading is cleared only after
            // both.
            withContext(Dispatchers.Main) {
                viewModel.organizationSeveritiesLiveData.postValue(severities)
                updateViewModelSounds(severities)
                viewModel.loadingLiveData.postValue(false)
            }
        }
    }

    /**
     * Maps each severity level to its selected sound name, looked up with the severity's own
     * organization id. For example, levels 1 and 3 give {1: name for 1, 3: name for 3}. A repeated
     * level keeps the later entry's name.
     */
    private fun updateViewModelSounds(severities: List<EventSeverity>) {
        viewModel.loadingLiveData.postValue(true)
        val sounds = mutableMapOf<Int, String>()
        for (severity in severities) {
            val currentSoundName = notificationChannelController.getSelectedNotificationSoundName(
                severity.organizationID,
                severity.level
            )
            sounds[severity.level] = currentSoundName
        }
        viewModel.severitySoundsLiveData.postValue(sounds)
        viewModel.loadingLiveData.postValue(false)
    }
}
