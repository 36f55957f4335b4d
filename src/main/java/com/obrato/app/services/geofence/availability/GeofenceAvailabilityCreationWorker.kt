/*
 * Registers one Play services geofence per stored organization geofence, so that transitions reach
 * GeofenceAvailabilityBroadcastReceiver. Each run first removes everything registered under the
 * shared PendingIntent and then adds the current list, so deleted or changed geofences do not
 * linger. On a device that is not the main device, or when the list is empty, the run only
 * removes. A failure while adding shows a notification through GeofenceNotifications, and a later
 * successful add clears it.
 */
package com.obrato.app.services.geofence.availability

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.common.util.concurrent.ListenableFuture
import com.obrato.app.R
import com.obrato.app.services.GeofenceAvailabilityManagement
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.geofence.GeofenceNotifications

class GeofenceAvailabilityCreationWorker(
    ctx: Context,
    params: WorkerParameters
) : ListenableWorker(ctx, params) {

    companion object {
        private const val WORK_NAME = "GeofenceAvailabilityCreationWorker"

        /**
         * Both enter and exit are requested, which are the only two transitions
         * GeofenceAvailabilityChangeWorker accepts.
         */
        private const val TRANSITION_TYPES: Int = (Geofence.GEOFENCE_TRANSITION_ENTER
                or Geofence.GEOFENCE_TRANSITION_EXIT)
        /**
         * This is the delay allowed before a transition is delivered, in milliseconds: 60 * 1000 =
         * 60000, one minute.
         */
        private const val NOTIFICATION_RESPONSIVENESS: Int = 60 * 1000

        /**
         * REPLACE with one fixed name means a new request cancels any pending or running
         * registration, so two registration runs never overlap.
         */
        fun enqueue(ctx: Context) {
            WorkManager.getInstance(ctx)
                .enqueueUniqueWork(
                    WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    OneTimeWorkRequest.Builder(GeofenceAvailabilityCreationWorker::class.java)
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                        )
                        .build()
                )
        }
    }

    private val geofenceAvailabilityManagement by lazy {
        GeofenceAvailabilityManagement(ctx)
    }
    private val mainDeviceManagement by lazy {
        MainDeviceManagement(ctx)
    }
    /**
     * The same component, request code 0 and FLAG_UPDATE_CURRENT give every run an equivalent
     * PendingIntent. That is what lets removeGeofences match geofences added by an earlier run.
     * From Android 12 the PendingIntent must be mutable so Play services can add the event data to
     * it.
     */
    private val geofencePendingIntent by lazy {
        val intent = Intent(applicationContext, GeofenceAvailabilityBroadcastReceiver::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(applicationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * The future completes only when completer is set. The early exits set it at once, and the
     * main path sets it from the task listeners.
     */
    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer ->
            if (!mainDeviceManagement.hasMainDevice() || !mainDeviceManagement.isMainDevice()) {
                Log.w(
                    "GACOM-GEOFENCE-AVAILABILITY",
                    "no main device or not the main device, stopping $WORK_NAME"
                )

                // The removal is started but not awaited, and the run reports success right away.
                LocationServices.getGeofencingClient(applicationContext)
                    .removeGeofences(geofencePendingIntent)

                completer.set(Result.success())
                return@getFuture completer
            }

            // Missing permissions end in failure without removing the existing registrations.
            if (!geofenceAvailabilityManagement.permissionsGranted()) {
                Log.e(
                    "GACOM-GEOFENCE-AVAILABILITY",
                    "missing permissions, aborting $WORK_NAME"
                )
                completer.set(Result.failure())
                return@getFuture completer
            }

            val geofences = geofenceAvailabilityManagement.listGeofences()
            if (geofences.isEmpty()) {
                Log.d(
                    "GACOM-GEOFENCE-AVAILABILITY",
                    "no geofences found, removing the remaining ones"
                )

                LocationServices.getGeofencingClient(applicationContext)
                    .removeGeofences(geofencePendingIntent)

                completer.set(Result.success())
                return@getFuture completer
            }

            // The initial triggers fire a transition at registration for whichever side of each
            // geofence the device is on. This sets availability without waiting for the device to
            // move.
            val geofencingRequestBuilder = GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_EXIT)
            geofences.forEach {
                geofencingRequestBuilder.addGeofence(
                    createGeofence(
                        it.organizationID,
                        it.latitude,
                        it.longitude,
                        it.radius
                    )
                )
            }
            val geofencingRequest = geofencingRequestBuilder.build()
            val client = LocationServices.getGeofencingClient(applicationContext)
            // Adding starts only after removal succeeds. If removal fails, nothing is added and
            // the run is retried.
            client.removeGeofences(geofencePendingIntent).apply {
                addOnSuccessListener {
                    Log.d("GACOM-GEOFENCE-AVAILABILITY", "successfully removed existing geofences")

                    client.addGeofences(geofencingRequest, geofencePendingIntent).apply {
                        addOnSuccessListener {
                            GeofenceNotifications(applicationContext).hideGeofenceErrorNotification()

                            Log.d("GACOM-GEOFENCE-AVAILABILITY", "successfully added new geofences")
                            completer.set(Result.success())
                        }
                        addOnFailureListener {
                            // The text before the first colon of the exception message is taken as
                            // the status code. For example, a message "N: text" gives "N". With no
                            // message, the fallback code is used. Known codes map to localized
                            // texts, and any other code shows the raw message.
                            val errorCode = it.message?.split(":", ignoreCase = true, limit = 2)?.get(0) ?: "13"
                            val errorMessage = when (GeofenceStatusCodes.getStatusCodeString(Integer.parseInt(errorCode))) {
                                "GEOFENCE_TOO_MANY_GEOFENCES" -> applicationContext.getString(R.string.geofences_error_too_many)
                                "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION" -> applicationContext.getString(R.string.geofences_error_permissions)
                                "GEOFENCE_NOT_AVAILABLE" -> applicationContext.getString(R.string.geofences_error_not_available)
                                else -> applicationContext.getString(R.string.geofences_error_other, it.message)
                            }
                            GeofenceNotifications(applicationContext)
                                .showGeofenceErrorNotification(errorMessage)

                            Log.e("GACOM-GEOFENCE-AVAILABILITY", "adding failed: $it")
                            // A retry lets WorkManager attempt the whole registration again later.
                            // The error notification stays until an add succeeds.
                            completer.set(Result.retry())
                        }
                    }
                }
                addOnFailureListener {
                    Log.e("GACOM-GEOFENCE-AVAILABILITY", "removing failed: $it")
                    completer.set(Result.retry())
                }

                return@getFuture completer
            }
        }
    }

    /**
     * requestID becomes the geofence request id, which the receiver passes on as the organization
     * id. NEVER_EXPIRE keeps the geofence registered until a later run removes it.
     */
    private fun createGeofence(
        requestID: Int,
        latitude: Float,
        longitude: Float,
        radius: Float): Geofence =
        Geofence.Builder()
            .setRequestId(requestID.toString())
            .setCircularRegion(latitude.toDouble(), longitude.toDouble(), radius)
            .setTransitionTypes(TRANSITION_TYPES)
            .setNotificationResponsiveness(NOTIFICATION_RESPONSIVENESS)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()

}
