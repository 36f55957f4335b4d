/*
 * Keeps one availability geofence per organization, stored as a single JSON document in the
 * default shared preferences. Every change reads the whole list, edits it in memory and writes it
 * all back. Reads fall back to an empty list when the value is missing or malformed. The class
 * also checks location permissions and queues the creation worker.
 */
package com.obrato.app.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obrato.app.services.geofence.availability.GeofenceAvailabilityCreationWorker

class GeofenceAvailabilityManagement(private val context: Context) {

    companion object {
        private const val SP_GEOFENCES_AVAILABILITY = "geofences_availability"
    }

    /**
     * Drops any entry with the same organization ID, then sorts by name. For example, stored
     * [B(org 1), C(org 2)] plus A(org 1) becomes [A(org 1), C(org 2)].
     */
    fun addOrUpdateGeofence(geofence: AvailabilityGeofence) {
        val geofences = getGeofences().geofences

        geofences.removeIf {
            it.organizationID == geofence.organizationID
        }
        geofences.add(geofence)

        if (geofences.size > 1) {
            geofences.sortBy { it.name }
        }

        // apply updates the in-memory preferences at once and writes them to disk later.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SP_GEOFENCES_AVAILABILITY, Gson().toJson(GeofenceAvailabilityContainer(geofences)))
                .apply()
    }

    fun removeGeofence(organizationID: Int) {
        val geofences = getGeofences().geofences

        geofences.removeIf {
            it.organizationID == organizationID
        }

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(SP_GEOFENCES_AVAILABILITY, Gson().toJson(GeofenceAvailabilityContainer(geofences)))
                .apply()
    }

    fun getGeofence(organizationID: Int): AvailabilityGeofence? {
        return listGeofences().find {
            it.organizationID == organizationID
        }
    }

    /**
     * Returns a freshly parsed list, so editing it does not change what is stored.
     */
    fun listGeofences(): List<AvailabilityGeofence> {
        return getGeofences().geofences
    }

    /**
     * A missing key or unparsable JSON yields an empty container, so a corrupt stored value reads
     * as no geofences.
     */
    private fun getGeofences(): GeofenceAvailabilityContainer {
        val geofences = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SP_GEOFENCES_AVAILABILITY, null)

        if (geofences == null) {
            return GeofenceAvailabilityContainer()
        }

        return try {
            Gson().fromJson(geofences, GeofenceAvailabilityContainer::class.java)!!
        } catch (e: JsonSyntaxException) {
            GeofenceAvailabilityContainer()
        }
    }

    /**
     * Fine location is required on every API level. Background location is checked only on Android
     * 10 (API 29) and up, where it is a separate grant.
     */
    fun permissionsGranted(): Boolean {
        if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("GACOM-GEOFENCE-AVAILABILITY", "missing permission ACCESS_FINE_LOCATION")
            return false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED) {
                Log.d("GACOM-GEOFENCE-AVAILABILITY", "missing permission ACCESS_BACKGROUND_LOCATION")
                return false
            }

        return true
    }

    fun runGeofenceCreationWorker() {
        GeofenceAvailabilityCreationWorker.enqueue(context)
    }

    /**
     * Wraps the list so that the stored JSON is an object with a geofences field rather than a
     * bare array.
     */
    private data class GeofenceAvailabilityContainer(
            val geofences: MutableList<AvailabilityGeofence> = mutableListOf()
    )

}
