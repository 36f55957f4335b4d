/*
 * Keeps the device's registered geofences in step with a list fetched from the server, as a
 * one-off background job run by WorkManager. enqueue schedules a single unique run that needs
 * network, and startWork first checks main-device status, the global geofence setting and
 * permissions, clearing geofences or failing where those do not hold. It then loads the list on an
 * IO coroutine and keeps only entries whose organization has geofences enabled. Last, it replaces
 * the geofences tied to the shared PendingIntent with a remove-then-add chain. The outcome reaches
 * WorkManager through the completer as success, failure or retry.
 */
package com.obrato.app.services.geofence.organization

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
import com.obrato.app.services.GeofenceOrganizationManagement
import com.obrato.app.services.GeofenceService
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.geofence.GeofenceNotifications
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GeofenceOrganizationCreationWorker(
    ctx: Context,
    params: WorkerParameters,
) : ListenableWorker(ctx, params) {

    /**
     * Created on first use, so a run that stops at an early check never builds the Retrofit
     * client.
     */
    val geofenceService: GeofenceService by lazy {
        getRetrofit(ctx).create(GeofenceService::class.java)
    }

    val geofenceOrganizationManagement: GeofenceOrganizationManagement by lazy {
        GeofenceOrganizationManagement(ctx)
    }

    private val mainDeviceManagement: MainDeviceManagement by lazy {
        MainDeviceManagement(ctx)
    }

    /**
     * Request code 0 and the same explicit intent give the same PendingIntent on every run, which
     * lets removeGeofences clear geofences registered by earlier runs.
     */
    val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(applicationContext, GeofenceOrganizationBroadcastReceiver::class.java)
        // From Android 12 on, mutability must be stated; it is mutable so location services can
        // add the transition details to the intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        } else {
            PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    companion object {
        /**
         * Unique work name, so with REPLACE a new enqueue cancels any pending or running job of
         * this name.
         */
        private const val WORK_NAME = "GeofenceOrganizationCreationWorker"
        /**
         * Value is in milliseconds: 1000 * 60 = 60000 lets location services delay transition
         * alerts by up to one minute.
         */
        private const val NOTIFICATION_RESPONSIVENESS = 1000 * 60
        private const val TRANSITION_TYPES = Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT

        /**
         * Repeated calls collapse into one job because of the unique name and REPLACE, and the job
         * waits until a network connection exists.
         */
        fun enqueue(ctx: Context) {
            WorkManager.getInstance(ctx).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(GeofenceOrganizationCreationWorker::class.java)
                    .setConstraints(
                        Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .build()
                    )
                    .build()
            )
        }
    }

    override fun startWork(): ListenableFuture<Result> {
        // The checks below run on the thread that calls startWork, and only the network and
        // geofence work moves to a coroutine; the returned future completes when the completer is
        // set.
        return CallbackToFutureAdapter.getFuture { completer ->
            if(!mainDeviceManagement.hasMainDevice() || !mainDeviceManagement.isMainDevice()) {
                Log.w("GACOM-GEOFENCE-ORGANIZATION", "no main device or not the main device, stopping GeofenceOrganizationCreationWorker")
                // A device that is not the main one drops its geofences and reports success, so
                // WorkManager does not retry it.
                LocationServices.getGeofencingClient(applicationContext).removeGeofences(geofencePendingIntent)
                completer.set(Result.success())
                return@getFuture completer
            }

            // Turning geofences off globally removes every registered one, and this also counts as
            // success.
            if(!geofenceOrganizationManagement.geofencesEnabled()) {
                Log.w("GACOM-GEOFENCE-ORGANIZATION", "geofences disabled, removing the remaining ones, stopping GeofenceOrganizationCreationWorker")
                LocationServices.getGeofencingClient(applicationContext).removeGeofences(geofencePendingIntent)
                completer.set(Result.success())
                return@getFuture completer
            }

            // Missing permissions end in failure rather than retry, so WorkManager does not
            // reschedule and a later enqueue is needed.
            if(!geofenceOrganizationManagement.permissionsGranted()) {
                Log.e("GACOM-GEOFENCE-ORGANIZATION", "missing permissions, aborting GeofenceOrganizationCreationWorker")
                completer.set(Result.failure())
                return@getFuture completer
            }

            CoroutineScope(Dispatchers.IO).launch {
                // load geofences from server
                val response = try {
                    // An IOException here means the request did not complete, so the job asks for
                    // retry with WorkManager's backoff; a non-2xx response below is handled the
                    // same way.
                    geofenceService.list(0, 0, true)
                } catch(err: IOException) {
                    Log.e("GACOM-GEOFENCE-ORGANIZATION", "failed to fetch list of geofences: $err")
                    completer.set(Result.retry())
                    return@launch
                }

                if(!response.isSuccessful) {
                    Log.e("GACOM-GEOFENCE-ORGANIZATION", "failed to fetch list of geofences: ${response.code()}")
                    completer.set(Result.retry())
                    return@launch
                }

                // filter geofences by organization settings
                val geofenceList = response.body()
                // A null body or a null list leaves filteredList null, which the check below
                // treats like an empty list.
                val filteredList = geofenceList?.geofences?.filter { geofence ->
                    geofenceOrganizationManagement.geofencesEnabledInOrganization(geofence.organizationID)
                }
                // With nothing to register, old geofences are cleared so the device stops
                // reporting for organizations that were turned off.
                if(filteredList == null || filteredList.isEmpty()) {
                    Log.d("GACOM-GEOFENCE-ORGANIZATION", "no filtered geofences found, removing the remaining ones")
                    LocationServices.getGeofencingClient(applicationContext).removeGeofences(geofencePendingIntent)
                    completer.set(Result.success())
                    return@launch
                }

                // create geofencing request
                val geofencingRequest = GeofencingRequest.Builder().apply {
                    // Enter and exit initial triggers make an alert fire right after registration
                    // for the side of each fence the device is already on, instead of waiting for
                    // a crossing.
                    setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER or GeofencingRequest.INITIAL_TRIGGER_EXIT)
                    for (geofence in filteredList) {
                        addGeofence(createGeofence(geofence.id, geofence.latitude, geofence.longitude, geofence.radius))
                    }
                }.build()

                // remove old geofences and add new ones
                withContext(Dispatchers.Main) {
                    val geofencingClient = LocationServices.getGeofencingClient(applicationContext)
                    val removeTask = geofencingClient.removeGeofences(geofencePendingIntent)
                    // The add is chained inside the remove's success listener so the old set is
                    // gone before the new one is registered; a failed remove skips the add and
                    // asks for retry.
                    removeTask.addOnSuccessListener {
                        Log.d("GACOM-GEOFENCE-ORGANIZATION", "successfully removed existing geofences")
                        val addTask = geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
                        addTask.addOnSuccessListener {
                            // A successful add clears any error notification left by an earlier
                            // failed run.
                            GeofenceNotifications(applicationContext).hideGeofenceErrorNotification()
                            Log.d("GACOM-GEOFENCE-ORGANIZATION", "successfully added new geofences")
                            completer.set(Result.success())
                        }
                        addTask.addOnFailureListener { err ->
                            // the status code is the part of the message before the first ':'
                            val errorCode = (err.message?.split(":", ignoreCase = true, limit = 2)?.get(0) ?: "13").toInt()
                            // The status name picks a localized text, and names not matched use
                            // the generic string with the raw message.
                            val errorStatus = GeofenceStatusCodes.getStatusCodeString(errorCode)
                            val errorMessage = when(errorStatus) {
                                "GEOFENCE_NOT_AVAILABLE" -> applicationContext.getString(R.string.geofences_error_not_available)
                                "GEOFENCE_TOO_MANY_GEOFENCES" -> applicationContext.getString(R.string.geofences_error_too_many)
                                "GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION" -> applicationContext.getString(R.string.geofences_error_permissions)
                                else -> applicationContext.getString(R.string.geofences_error_other, err.message)
                            }
                            GeofenceNotifications(applicationContext).showGeofenceErrorNotification(errorMessage)
                            Log.e("GACOM-GEOFENCE-ORGANIZATION", "adding failed: $err")
                            // The notification tells the user why adding failed, and retry lets
                            // WorkManager run the whole sync again later.
                            completer.set(Result.retry())
                        }
                    }
                    removeTask.addOnFailureListener { err ->
                        Log.e("GACOM-GEOFENCE-ORGANIZATION", "removing failed: $err")
                        completer.set(Result.retry())
                    }
                }
            }

            return@getFuture completer
        }
    }

    /**
     * The server ID becomes the string request ID that location services report back on each
     * transition; float coordinates are widened to double, and the fence has no expiry time.
     */
    fun createGeofence(requestID: Int, latitude: Float, longitude: Float, radius: Float) : Geofence {
        return Geofence.Builder()
            .setRequestId(requestID.toString())
            .setCircularRegion(latitude.toDouble(), longitude.toDouble(), radius)
            .setTransitionTypes(TRANSITION_TYPES)
            .setNotificationResponsiveness(NOTIFICATION_RESPONSIVENESS)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()
    }
}
