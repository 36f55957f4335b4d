/*
 * Receives geofencing events from Play services and hands each triggering geofence to
 * GeofenceAvailabilityChangeWorker as background work that waits for a network connection. The
 * geofence request id is set from the organization id when GeofenceAvailabilityCreationWorker
 * registers the geofence. That id becomes both the worker input and the suffix of the unique work
 * name.
 */
package com.obrato.app.services.geofence.availability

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

class GeofenceAvailabilityBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val WORK_NAME_PREFIX: String = "GeofenceAvailabilityUpdateWorker_"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // An intent that carries no geofencing event yields null and is ignored.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        // Errors are only logged, and no work is scheduled for them.
        if (geofencingEvent.hasError()) {
            val message: String = GeofenceStatusCodes.getStatusCodeString(geofencingEvent.errorCode)
            Log.e("GACOM-GEOFENCE-AVAILABILITY", "geofencing event: $message")
        } else {
            // There is one work item per geofence. With REPLACE, a newer transition for the same
            // organization cancels a pending or running older one, so only the latest transition
            // reaches the server. The network constraint postpones the request until the device is
            // connected.
            geofencingEvent.triggeringGeofences?.forEach { geofence ->
                WorkManager.getInstance(context)
                    .enqueueUniqueWork(
                        WORK_NAME_PREFIX + geofence.requestId,
                        ExistingWorkPolicy.REPLACE,
                        OneTimeWorkRequest.Builder(GeofenceAvailabilityChangeWorker::class.java)
                            .setInputData(
                                Data.Builder()
                                    .putString(GeofenceAvailabilityChangeWorker.KEY_ORGANIZATION_ID, geofence.requestId)
                                    .putInt(GeofenceAvailabilityChangeWorker.KEY_GEOFENCE_TRANSITION, geofencingEvent.geofenceTransition)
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
