/*
 * Turns one geofence transition into an availability preference and sends it to the server. The
 * input is the organization id and the transition code from the broadcast receiver. The stored
 * geofence for that organization says whether entering or exiting means available. Bad input or an
 * unknown geofence ends in failure, while server and network errors end in retry. A successful
 * update broadcasts "updateAvailability" within the app.
 */
package com.obrato.app.services.geofence.availability

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.Geofence
import com.obrato.app.services.AvailabilityService
import com.obrato.app.services.GeofenceAvailabilityManagement
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.UserOrganizationAvailability
import com.obrato.app.services.getRetrofit
import java.io.IOException

class GeofenceAvailabilityChangeWorker(
    private val ctx: Context,
    params: WorkerParameters
) : Worker(ctx, params) {

    companion object {
        const val KEY_ORGANIZATION_ID: String = "ORGANIZATION_ID"
        const val KEY_GEOFENCE_TRANSITION: String = "GEOFENCE_TRANSITION"
    }

    private val geofenceAvailabilityManagement by lazy {
        GeofenceAvailabilityManagement(ctx)
    }
    private val availabilityService by lazy {
        getRetrofit(ctx).create(AvailabilityService::class.java)
    }

    override fun doWork(): Result {
        // A missing id becomes an empty string, so it fails parsing just like a malformed one;
        // retrying would not change either case.
        val organizationId = try {
            (inputData.getString(KEY_ORGANIZATION_ID) ?: "").toInt()
        } catch (exc: NumberFormatException) {
            Log.e("GACOM-GEOFENCE-AVAILABILITY", "received invalid id, giving up")
            return Result.failure()
        }
        // No stored geofence exists for this organization id, so there is nothing to decide on.
        val geofence = geofenceAvailabilityManagement.getGeofence(organizationId) ?: run {
            Log.d("GACOM-GEOFENCE-AVAILABILITY", "did not find geofence, giving up")
            return Result.failure()
        }

        // available is true only when the transition matches switchToAvailableOn. For a geofence
        // set to ENTERED, an enter event gives true and an exit event gives false. The default -1
        // covers missing input and falls into the else branch.
        val available = when (inputData.getInt(KEY_GEOFENCE_TRANSITION, -1)) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                geofence.switchToAvailableOn == GeofenceTransition.ENTERED
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                geofence.switchToAvailableOn == GeofenceTransition.EXITED
            }
            else -> {
                Log.e("GACOM-GEOFENCE-AVAILABILITY", "received invalid transition, giving up")
                return Result.failure()
            }
        }

        Log.d(
            "GACOM-GEOFENCE-AVAILABILITY",
            "processing availability for organization $organizationId: $available"
        )

        try {
            // execute() blocks, which works here because Worker runs doWork on a background
            // thread.
            val response = availabilityService.setUserAvailabilityUnsuspended(
                UserOrganizationAvailability(
                    organizationID = organizationId,
                    preference = available
                )
            ).execute()

            // Any non-2xx code is retried using WorkManager's backoff. The success broadcast is
            // limited to this app's package.
            return if (response.isSuccessful) {
                ctx.sendBroadcast(Intent("updateAvailability").setPackage(ctx.packageName))

                Log.d("GACOM-GEOFENCE-AVAILABILITY", "successfully set availability")
                Result.success()
            } else {
                Log.e("GACOM-GEOFENCE-AVAILABILITY", "failed to set availability: ${response.code()}")
                Result.retry()
            }
        } catch (exc: IOException) {
            Log.e("GACOM-GEOFENCE-AVAILABILITY", "failed to set availability: $exc")
            return Result.retry()
        }
    }

}
