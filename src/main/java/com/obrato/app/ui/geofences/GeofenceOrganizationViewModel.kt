/*
 * Exposes geofence settings and a server-fetched list of geofences grouped by organization as
 * LiveData. Construction starts a list load and reads the stored settings. Each setter stores its
 * change through GeofenceOrganizationManagement, publishes the new value and reruns the creation
 * worker. When a setter disables geofences, it enqueues an exit-transition job for each affected
 * geofence in the loaded list. The fetch runs in an IO coroutine and publishes its results with
 * postValue.
 */
package com.obrato.app.ui.geofences

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.location.Geofence
import com.obrato.app.services.GeofenceList
import com.obrato.app.services.GeofenceOrganizationManagement
import com.obrato.app.services.GeofenceService
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.OrganizationGeofences
import com.obrato.app.services.OrganizationsCache
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.geofence.organization.GeofenceOrganizationChangeWorker

import java.io.IOException
import java.time.Instant

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

class GeofenceOrganizationViewModel(context: Context) : ViewModel() {
    /**
     * Each service is created from the constructor context the first time it is used.
     */
    private val geofenceService: GeofenceService by lazy {
        getRetrofit(context).create(GeofenceService::class.java)
    }

    private val geofenceManagement : GeofenceOrganizationManagement by lazy {
        GeofenceOrganizationManagement(context)
    }

    private val mainDeviceManagement : MainDeviceManagement by lazy {
        MainDeviceManagement(context)
    }

    private val organizationsCache : OrganizationsCache by lazy {
        OrganizationsCache(context)
    }

    private val workManager: WorkManager by lazy {
        WorkManager.getInstance(context)
    }

    /**
     * Null before the first result and while a load is running; otherwise holds one entry per
     * organization.
     */
    val geofences = MutableLiveData<List<OrganizationGeofences>>()
    val geofencesLoading = MutableLiveData<Boolean>()

    val geofencesEnabled = MutableLiveData<Boolean>()
    val geofencesEnabledInAllOrganizations = MutableLiveData<Boolean>()
    /**
     * IDs of organizations that have geofences enabled individually; it is emptied when geofences
     * are enabled for all organizations.
     */
    val geofencesEnabledOrganizations = MutableLiveData<List<Int>>()
    val hasPermissions = MutableLiveData<Boolean>()
    val isMainDevice = MutableLiveData<Boolean>()

    /**
     * Starting values are set with value rather than postValue, so the view model has to be built
     * on the main thread.
     */
    init {
        loadGeofences()
        geofencesEnabled.value = geofenceManagement.geofencesEnabled()
        geofencesEnabledInAllOrganizations.value = geofenceManagement.geofencesEnabledInAllOrganizations()
        geofencesEnabledOrganizations.value = geofenceManagement.geofencesEnabledListOrganizations()
        refreshHasPermissions()
        refreshIsMainDevice()
    }

    /**
     * Disabling enqueues an exit job for every geofence in the loaded list. If the list is null
     * because a load is in progress, no exit jobs are enqueued.
     */
    fun setGeofencesEnabled(value: Boolean) {
        geofenceManagement.setGeofencesEnabled(value)
        geofencesEnabled.postValue(value)
        geofenceManagement.runGeofenceCreationWorker()
        if (!value) {
            geofences.value?.forEach {
                it.geofences.forEach {
                    exitGeofence(it.id)
                }
            }
        }
    }

    fun setGeofencesEnabledInAllOrganization(value: Boolean) {
        geofenceManagement.setGeofencesEnabledInAllOrganizations(value)
        geofencesEnabledInAllOrganizations.postValue(value)
        // Enabling for all organizations publishes an empty per-organization selection.
        if (value) {
            geofencesEnabledOrganizations.postValue(emptyList())
        }
        geofenceManagement.runGeofenceCreationWorker()
        if (!value) {
            geofences.value?.forEach {
                it.geofences.forEach {
                    exitGeofence(it.id)
                }
            }
        }
    }

    fun setGeofencesEnabledInOrganization(organizationID: Int, value: Boolean) {
        // The list returned by the management object becomes the new per-organization selection.
        // When disabling, only the geofences of the first loaded group with this ID get exit jobs.
        val newlist = geofenceManagement.setGeofencesEnabledInOrganization(organizationID, value)
        geofencesEnabledOrganizations.postValue(newlist)
        geofenceManagement.runGeofenceCreationWorker()
        if (!value) {
            geofences.value?.firstOrNull() { it.organizationID == organizationID }?.geofences?.forEach {
                exitGeofence(it.id)
            }
        }
    }

    fun refreshHasPermissions() {
        hasPermissions.postValue(geofenceManagement.permissionsGranted())
    }

    fun refreshIsMainDevice() {
        // True only when a main device is set and this device is that main device.
        isMainDevice.postValue(mainDeviceManagement.hasMainDevice() && mainDeviceManagement.isMainDevice())
    }

    fun loadGeofences() {
        // Returns early while a load is marked as running. Every exit path of the coroutine below
        // clears the flag again.
        if (geofencesLoading.value == true) {
            return
        }

        geofencesLoading.postValue(true)
        // Observers see null until the new grouped list is posted.
        geofences.postValue(null)

        CoroutineScope(Dispatchers.IO).launch {
            val listResponse: Response<GeofenceList>
            // Only IOException is caught here, and a non-success status is handled below. Both
            // cases clear the loading flag and leave the list null.
            try {
                listResponse = geofenceService.list(0,0, true)
            } catch (e: IOException) {
                Log.e("GACOM-GEOFENCE-ORGANIZATION", "failed to fetch list of geofences: $e")
                geofencesLoading.postValue(false)
                return@launch
            }

            if(!listResponse.isSuccessful) {
                Log.e("GACOM-GEOFENCE-ORGANIZATION", "failed to fetch list of geofences: ${listResponse.code()}")

                geofencesLoading.postValue(false)
                return@launch
            }

            val entries = ArrayList<OrganizationGeofences>()
            // Geofences are grouped by organization ID in order of first appearance, and each
            // group is sorted by name. For example, IDs [3, 1, 3] give groups 3 then 1. A missing
            // body leaves the list empty.
            listResponse.body()?.geofences?.let { geofences ->
                geofences.map { it.organizationID }.distinct().forEach { organizationId ->
                    val organizationName = organizationsCache.getOrganizationName(organizationId)

                    entries.add(
                        OrganizationGeofences(
                            organizationId,
                            organizationName,
                            listResponse.body()?.geofences?.filter { it.organizationID == organizationId}?.sortedBy { it.name }?: listOf()
                        )
                    )
                }
            }

            // Groups are ordered by the cached organization name, so the order from the grouping
            // step is replaced.
            if (entries.size > 1) {
                entries.sortBy { it.organizationName }
            }

            geofencesLoading.postValue(false)
            geofences.postValue(entries)
        }
    }

    /**
     * Enqueues a one-shot GeofenceOrganizationChangeWorker job that waits for a connected network.
     * The job carries the geofence ID as a string, the current epoch-millisecond time and the exit
     * transition code.
     */
    private fun exitGeofence(geofenceID: Int) {
        val workRequest = OneTimeWorkRequest.Builder(GeofenceOrganizationChangeWorker::class.java)

        val data =
            Data.Builder()
                .putString("GEOFENCE_ID", geofenceID.toString())
                .putLong("TIMESTAMP", Instant.now().toEpochMilli())
                .putInt("GEOFENCE_TRANSITION", Geofence.GEOFENCE_TRANSITION_EXIT)
                .build()

        workManager.enqueue(workRequest
            .setInputData(data)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .build())
    }
}
