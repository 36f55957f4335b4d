/*
 * Loads the user's member organizations from the server, then fills the view model with each
 * organization's selected notification sound and its event severities, raising the loading flag
 * around each step. Both onCreate and onResume rebuild the channel controller and sound picker
 * before starting a reload. The Compose layout gets the same reload as a callback. The
 * organization list must be fetched first, because it is handed to the sound and severity steps on
 * the main thread.
 */
package com.obrato.app.ui.settings.alarmSounds

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.obrato.app.services.EventService
import com.obrato.app.services.EventSeverity
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationService
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.soundpicker.SoundPickerDialog
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class AlarmSoundsListActivity : AppCompatActivity() {

    // view model
    val viewModel: AlarmSoundsListViewModel by lazy {
        // ViewModelProvider(this) returns the same instance when the activity is recreated, so the
        // LiveData the layout observes outlives configuration changes.
        ViewModelProvider(this)[AlarmSoundsListViewModel::class.java]
    }

    private val organizationService: OrganizationService by lazy {
        getRetrofit(this).create(OrganizationService::class.java)
    }

    val eventService: EventService by lazy {
        getRetrofit(this).create(EventService::class.java)
    }

    private lateinit var notificationChannelController: NotificationChannelController
    private lateinit var soundPickerDialog: SoundPickerDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.notificationChannelController = NotificationChannelController(this)
        this.soundPickerDialog = SoundPickerDialog(this, supportFragmentManager)

        // The first load starts before setContent, so the layout may first render while the
        // loading flag is true.
        this.updateViewModelOrganizations()

        setContent {
            // The lambda lets the layout start the same reload that onCreate and onResume run.
            AlarmSoundsListLayout(viewModel, {this.updateViewModelOrganizations()}, soundPickerDialog)
        }
    }

    override fun onResume() {
        super.onResume()
        // Both helpers are rebuilt on every resume, and the reload below reads sounds through the
        // new controller.
        this.notificationChannelController = NotificationChannelController(this)
        this.soundPickerDialog = SoundPickerDialog(this, supportFragmentManager)

        this.updateViewModelOrganizations()
    }

    private fun updateViewModelOrganizations() {
        this.viewModel.loadingLiveData.postValue(true)

        // The request runs on the IO dispatcher in the activity's scope, so it ends with the
        // activity.
        lifecycleScope.launch(Dispatchers.IO) {
            // Declared outside the try so it is only assigned when the call returns; an
            // IOException clears loading and ends the coroutine instead.
            val getOrganizationResponse: Response<List<Organization>>
            try {
                getOrganizationResponse = this@AlarmSoundsListActivity.organizationService.getMemberOrganizations()
            } catch (exception: IOException) {
                handleNetworkError(this@AlarmSoundsListActivity.contentView, null)
                this@AlarmSoundsListActivity.viewModel.loadingLiveData.postValue(false)
                return@launch
            }

            if(getOrganizationResponse.isSuccessful) {
                val organizations: List<Organization> = getOrganizationResponse.body()!!

                // The two follow-up steps start on the main thread; the severity step launches its
                // own IO coroutine from there.
                withContext(Dispatchers.Main) {
                    this@AlarmSoundsListActivity.viewModel.organizationsLiveData.postValue(organizations)
                    this@AlarmSoundsListActivity.updateViewModelSounds(organizations)
                    this@AlarmSoundsListActivity.updateViewModelOrganizationsSeverities(organizations)
                    this@AlarmSoundsListActivity.viewModel.loadingLiveData.postValue(false)
                }
            } else {
                // An HTTP error status is passed to the shared API error handler, and no
                // organizations are posted.
                handleAPIError(this@AlarmSoundsListActivity.contentView, this@AlarmSoundsListActivity, getOrganizationResponse)
                this@AlarmSoundsListActivity.viewModel.loadingLiveData.postValue(false)
                return@launch
            }
        }
    }

    fun updateViewModelSounds(organizationsList: List<Organization>) {
        this.viewModel.loadingLiveData.postValue(true)

        // Keyed by organization id, with the selected sound name as the value.
        val orgSoundsMap = mutableMapOf<Int, String>()

        for(org in organizationsList) {
            val soundNameToApply = this@AlarmSoundsListActivity.notificationChannelController.getSelectedNotificationSoundName(org.id)
            orgSoundsMap[org.id] = soundNameToApply
        }
        // Key 0 is added after the loop, so orgs 3 and 7 yield keys 3, 7 and 0.
        orgSoundsMap[0] = this@AlarmSoundsListActivity.notificationChannelController.getSelectedNotificationSoundName(0)
        this.viewModel.soundsLiveData.postValue(orgSoundsMap)
        this.viewModel.loadingLiveData.postValue(false)
    }

    fun updateViewModelOrganizationsSeverities(organizationsList: List<Organization>) {
        this.viewModel.loadingLiveData.postValue(true)

        val orgSeveritiesMap = mutableMapOf<Int, List<EventSeverity>>()

        // Severities are fetched one organization at a time, in list order, inside this coroutine.
        lifecycleScope.launch(Dispatchers.IO) {
            for(org in organizationsList) {
                val getEventSeveritiesResponse: Response<List<EventSeverity>>
                try {
                    getEventSeveritiesResponse = eventService.getEventSeverities(org.id)
                } catch (exception: IOException) {
                    handleNetworkError(this@AlarmSoundsListActivity.contentView, null)
                    this@AlarmSoundsListActivity.viewModel.loadingLiveData.postValue(false)
                    // A failure for any organization ends the loop, and the map, which may already
                    // hold earlier entries, is never posted.
                    return@launch
                }

                if (getEventSeveritiesResponse.isSuccessful) {
                    val severities: List<EventSeverity> = getEventSeveritiesResponse.body()!!
                    withContext(Dispatchers.Main) {
                        // Map writes run on the main thread, the same thread that posts the
                        // finished map below.
                        orgSeveritiesMap[org.id] = severities
                    }
                } else {
                    handleAPIError(this@AlarmSoundsListActivity.contentView, this@AlarmSoundsListActivity, getEventSeveritiesResponse)
                    this@AlarmSoundsListActivity.viewModel.loadingLiveData.postValue(false)
                    return@launch
                }
            }
            // Reached only when every organization's request succeeded, so the posted map has one
            // entry per organization.
            withContext(Dispatchers.Main) {
                this@AlarmSoundsListActivity.viewModel.organizationsSeveritiesLiveData.postValue(orgSeveritiesMap)
                this@AlarmSoundsListActivity.viewModel.loadingLiveData.postValue(false)
            }
        }
    }
}
