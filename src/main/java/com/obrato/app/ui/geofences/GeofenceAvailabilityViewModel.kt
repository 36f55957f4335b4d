/*
 * Exposes the stored availability geofences, the permission state and whether this device is the
 * main device as LiveData, filling all three on construction. Adding or removing a geofence
 * updates storage and reruns the creation worker but does not repost the list, so callers must
 * call loadGeofences to see the change.
 */
package com.obrato.app.ui.geofences

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.GeofenceAvailabilityManagement
import com.obrato.app.services.MainDeviceManagement

class GeofenceAvailabilityViewModel(context: Context) : ViewModel() {
    private val geofenceAvailabilityManagement by lazy { GeofenceAvailabilityManagement(context) }
    private val mainDeviceManagement by lazy { MainDeviceManagement(context) }

    val geofences: MutableLiveData<List<AvailabilityGeofence>> = MutableLiveData()
    val hasPermissions: MutableLiveData<Boolean> = MutableLiveData()
    val isMainDevice: MutableLiveData<Boolean> = MutableLiveData()

    init {
        loadGeofences()
        refreshHasPermissions()
        refreshIsMainDevice()
    }

    fun addOrUpdateGeofence(geofence: AvailabilityGeofence) {
        geofenceAvailabilityManagement.addOrUpdateGeofence(geofence)
        geofenceAvailabilityManagement.runGeofenceCreationWorker()
    }

    fun removeGeofence(organizationID: Int) {
        geofenceAvailabilityManagement.removeGeofence(organizationID)
        geofenceAvailabilityManagement.runGeofenceCreationWorker()
    }

    fun getGeofence(organizationID: Int): AvailabilityGeofence? {
        return geofenceAvailabilityManagement.getGeofence(organizationID)
    }

    fun refreshHasPermissions() {
        // postValue can be called from any thread; observers receive the value later on the main
        // thread.
        hasPermissions.postValue(geofenceAvailabilityManagement.permissionsGranted())
    }

    fun refreshIsMainDevice() {
        // True only when a main device is set and it is this one.
        isMainDevice.postValue(mainDeviceManagement.hasMainDevice() && mainDeviceManagement.isMainDevice())
    }

    fun loadGeofences() {
        geofences.postValue(geofenceAvailabilityManagement.listGeofences())
    }
}
