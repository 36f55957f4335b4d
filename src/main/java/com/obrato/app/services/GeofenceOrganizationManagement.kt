/*
 * Stores geofence opt-in settings in the default shared preferences and checks whether the app may
 * use geofencing. There is a global enabled flag, an "all organizations" flag and a list of
 * organization IDs saved as Gson JSON. The per-organization check is true whenever the "all" flag
 * is set. Turning that flag on empties the list. The permission check needs fine location, plus
 * background location on Android Q and later, and a separate call enqueues the creation worker.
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
import com.obrato.app.services.geofence.organization.GeofenceOrganizationCreationWorker

/**
 * Imposes an simple API and enforces conditions for geofence creation and activation.
 */
class GeofenceOrganizationManagement(private val context: Context) {

    /**
     * Gson reads and writes this wrapper by its field name, for example {"organizationIDs":[3,7]}.
     * The mutable default list lets callers add and remove IDs in place.
     */
    private data class GeofenceEnabledOrganizationsContainer(
        val organizationIDs: MutableList<Int> = mutableListOf()
    )

    companion object {
        /**
         * All three keys live in the same default preferences file and default to off or absent.
         */
        private const val SP_GEOFENCES_ENABLED = "geofences_enabled"
        private const val SP_GEOFENCES_ENABLED_ORGANIZATIONS = "geofences_enabled_organizations"
        private const val SP_GEOFENCES_ENABLED_ALL_ORGANIZATIONS =
            "geofences_enabled_all_organizations"
    }

    // local status

    fun geofencesEnabled(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(SP_GEOFENCES_ENABLED, false)
    }

    fun setGeofencesEnabled(value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(SP_GEOFENCES_ENABLED, value)
            .apply()
    }

    /**
     * The "all" flag wins without reading the list. After the "all" flag is enabled, the list is
     * empty, so checking ID 5 returns true here but the list alone would say false.
     */
    fun geofencesEnabledInOrganization(organizationID: Int): Boolean {
        val all = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(SP_GEOFENCES_ENABLED_ALL_ORGANIZATIONS, false)
        if (all) {
            return true
        }

        val settings = getEnabledOrganizations()
        return settings.organizationIDs.contains(organizationID)
    }

    /**
     * This returns only the stored list and ignores the "all" flag. It is empty whenever "all" was
     * last switched on.
     */
    fun geofencesEnabledListOrganizations(): List<Int> {
        return getEnabledOrganizations().organizationIDs
    }

    /**
     * This reads, changes and writes the whole list back. For example, with [3,7] stored, calling
     * (7, false) saves and returns [3], the same list instance that was written.
     */
    fun setGeofencesEnabledInOrganization(organizationID: Int, value: Boolean): List<Int> {
        val ids = getEnabledOrganizations()
        if (value) {
            // Stored once, so a single remove disables the organization again.
            if (!ids.organizationIDs.contains(organizationID)) ids.organizationIDs.add(organizationID)
        } else {
            // This removes the element and not an index. An ID that is not stored leaves the list
            // unchanged.
            ids.organizationIDs.remove(organizationID)
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(SP_GEOFENCES_ENABLED_ORGANIZATIONS, Gson().toJson(ids))
            .apply()

        return ids.organizationIDs
    }

    /**
     * A missing key or malformed JSON yields an empty container. Each call builds a fresh object,
     * so changes reach storage only when they are written back.
     */
    private fun getEnabledOrganizations(): GeofenceEnabledOrganizationsContainer {
        val stored = PreferenceManager.getDefaultSharedPreferences(context)
            .getString(SP_GEOFENCES_ENABLED_ORGANIZATIONS, null)

        return if (stored == null) {
            GeofenceEnabledOrganizationsContainer()
        } else {
            try {
                Gson().fromJson(stored, GeofenceEnabledOrganizationsContainer::class.java)
            } catch (e: JsonSyntaxException) {
                GeofenceEnabledOrganizationsContainer()
            }
        }
    }

    fun geofencesEnabledInAllOrganizations(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(SP_GEOFENCES_ENABLED_ALL_ORGANIZATIONS, false)
    }

    /**
     * Switching "all" back to false does not restore the cleared list, so every organization then
     * reads as disabled until it is enabled again.
     */
    fun setGeofencesEnabledInAllOrganizations(value: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(SP_GEOFENCES_ENABLED_ALL_ORGANIZATIONS, value)
            .apply()

        // clear organization specific
        if (value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(
                    SP_GEOFENCES_ENABLED_ORGANIZATIONS, Gson().toJson(
                        GeofenceEnabledOrganizationsContainer()
                    )
                )
                .apply()
        }
    }

    // android

    fun permissionsGranted(): Boolean {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.d("GACOM-GEOFENCE-ORGANIZATION", "missing permission ACCESS_FINE_LOCATION")
            return false
        }

        // Background location is a separate runtime permission only from API 29 (Q). On older
        // versions, foreground permission is enough.
        val backgroundOk = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
        if (!backgroundOk) {
            Log.d("GACOM-GEOFENCE-ORGANIZATION", "missing permission ACCESS_BACKGROUND_LOCATION")
            return false
        }

        return true
    }

    /**
     * This only schedules the worker. It checks neither the flags nor the permissions.
     */
    fun runGeofenceCreationWorker() {
        GeofenceOrganizationCreationWorker.enqueue(context)
    }
}
