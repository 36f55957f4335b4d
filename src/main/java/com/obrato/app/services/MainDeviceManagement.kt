package com.obrato.app.services

import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.obrato.app.services.xmpp.XMPPConnectionService

class MainDeviceManagement(private val context: Context) {

    /**
     * A user with several devices can have one main device, which is the one that runs the
     * XMPP connection.
     *
     * If there is no main device or the current device is the main device, isMainDevice() will
     * return true.
     */
    fun isMainDevice(): Boolean {
        if (!hasMainDevice()) {
            // If there is no main device, this counts as main device
            return true
        }

        // If deviceID was never stored, both reads give 0 only when the main device ID is also 0.
        return (
            PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt(SP_MAIN_DEVICE_ID, 0) == PreferenceManager
                .getDefaultSharedPreferences(context)
                .getInt("deviceID", 0)
            )
    }

    /**
     * Returns whether a main device ID is stored in the shared preferences.
     */
    fun hasMainDevice(): Boolean {
        // This checks that the key exists, not its value, so a stored 0 still counts as a main
        // device.
        return PreferenceManager
            .getDefaultSharedPreferences(context)
            .contains(SP_MAIN_DEVICE_ID)
    }

    /**
     * Saves given device ID as main device ID in the shared preferences and starts or stops the
     * XMPP connection depending on whether the current device is the main device now.
     */
    fun setMainDevice(deviceID: Int) {
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .putInt(SP_MAIN_DEVICE_ID, deviceID)
            .apply()
        // This depends on "deviceID" being stored first. Otherwise the comparison falls back to 0
        // and the XMPP service is stopped.
        if (isMainDevice()) {
            startXMPPService(context)
        } else {
            context.stopService(Intent(context, XMPPConnectionService::class.java))
        }
        // The geofence workers run whether or not this device became the main device.
        GeofenceAvailabilityManagement(context).runGeofenceCreationWorker()
        GeofenceOrganizationManagement(context).runGeofenceCreationWorker()
    }

    /**
     * After the key is removed, hasMainDevice is false, so isMainDevice returns true on every
     * device.
     */
    fun resetMainDevice() {
        PreferenceManager
            .getDefaultSharedPreferences(context)
            .edit()
            .remove(SP_MAIN_DEVICE_ID)
            .apply()
    }

    companion object {
        private const val SP_MAIN_DEVICE_ID = "mainDeviceID"
    }
}
