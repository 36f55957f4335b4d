/*
 * Receives geofencing events from Play services location and, for each triggering geofence,
 * enqueues a one-time GeofenceOrganizationChangeWorker job with the geofence request id, the
 * transition type and a timestamp. The work is unique per geofence and runs only with a connected
 * network, so transitions seen while offline wait until connectivity returns. Events that carry an
 * error are only logged.
 */
package com.obrato.app.services.geofence.organization

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

/**
 * Receives organization geofence transitions and turns each triggering geofence into background
 * work that reports the transition to the server once a network connection is there.
 */
class GeofenceOrganizationBroadcastReceiver : BroadcastReceiver() {

    companion object {
        /**
         * This prefix plus the request id makes one unique work chain per geofence.
         */
        private const val WORK_NAME_PREFIX: String = "GeofenceOrganizationChangeWorker_"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // fromIntent returns null for an intent without a geofencing event, and the receiver then
        // does nothing.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.hasError()) {
            val message: String = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.e("GACOM-GEOFENCE-ORGANIZATION", "geofencing event: $message")
        } else {
            // The request id carries the geofence id; the transition keeps the time it was seen.
            val timestamp = geofencingEvent.triggeringLocation?.time ?: System.currentTimeMillis()
            // APPEND_OR_REPLACE queues a new transition behind any pending work for the same
            // geofence. For example, an enter and then an exit of fence "12" while offline run in
            // that order once online. If the earlier work failed or was cancelled, a new chain
            // starts instead.
            geofencingEvent.triggeringGeofences?.forEach { geofence ->
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(
                        WORK_NAME_PREFIX + geofence.requestId,
                        ExistingWorkPolicy.APPEND_OR_REPLACE,
                        OneTimeWorkRequest.Builder(GeofenceOrganizationChangeWorker::class.java)
                            .setInputData(
                                Data.Builder()
                                    .putString(GeofenceOrganizationChangeWorker.KEY_GEOFENCE_ID, geofence.requestId)
                                    .putInt(GeofenceOrganizationChangeWorker.KEY_GEOFENCE_TRANSITION, geofencingEvent.geofenceTransition)
                                    .putLong(GeofenceOrganizationChangeWorker.KEY_TIMESTAMP, timestamp)
                                    .build()
                            )
                            .setConstraints(
                                Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .build()
                            )
                            .build()
                    )
            }
        }
    }
}
