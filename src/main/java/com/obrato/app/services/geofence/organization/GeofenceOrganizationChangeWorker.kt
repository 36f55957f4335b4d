/*
 * Reports one geofence enter or exit event to the server as a WorkManager job. doWork reads the
 * geofence id, epoch-millisecond timestamp and transition code from input data under the companion
 * keys. It converts them to an int id, an offset-stamped string in the system zone, and a
 * GeofenceTransition. Any input that cannot be converted ends the work with failure, because the
 * same input data would be given to a retry. Otherwise it calls setStatus through a lazily built
 * Retrofit service. Success completes the work, while an HTTP error or IOException asks
 * WorkManager to retry.
 */
package com.obrato.app.services.geofence.organization

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.location.Geofence
import com.obrato.app.services.GeofenceService
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.GeofenceUser
import com.obrato.app.services.getRetrofit
import java.io.IOException
import java.time.DateTimeException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

public class GeofenceOrganizationChangeWorker(
    ctx: Context,
    params: WorkerParameters
) : Worker(ctx, params) {
    public companion object {
        public const val KEY_GEOFENCE_ID: String = "GEOFENCE_ID"
        public const val KEY_GEOFENCE_TRANSITION: String = "GEOFENCE_TRANSITION"
        public const val KEY_TIMESTAMP: String = "TIMESTAMP"
    }

    /**
     * Built on first use, so Retrofit is only created once all input has been validated.
     */
    private val geofenceService: GeofenceService by lazy {
        getRetrofit(ctx).create(GeofenceService::class.java)
    }

    override fun doWork(): Result {
        // A missing id is parsed as an empty string and fails like any other invalid id
        val geofenceId = try {
            (inputData.getString(KEY_GEOFENCE_ID) ?: "").toInt()
        } catch (e: NumberFormatException) {
            Log.e("GACOM-GEOFENCE-ORGANIZATION", "received invalid id, giving up")
            return Result.failure()
        }

        val timestamp = try {
            // Example: 0 ms in a UTC+01:00 zone gives 1970-01-01T01:00:00+01:00, and XXX prints Z
            // for a zero offset.
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
                .format(
                    Instant.ofEpochMilli(inputData.getLong(KEY_TIMESTAMP, -1))
                )
        } catch (e: DateTimeException) {
            Log.e("GACOM-GEOFENCE-ORGANIZATION", "received invalid timestamp, giving up")
            return Result.failure()
        }

        // A missing value defaults to -1, so it falls into the failure branch along with every
        // other code except enter and exit.
        val transitionType =
            when (inputData.getInt(KEY_GEOFENCE_TRANSITION, -1)) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> GeofenceTransition.ENTERED
                Geofence.GEOFENCE_TRANSITION_EXIT -> GeofenceTransition.EXITED
                else -> {
                    Log.e("GACOM-GEOFENCE-ORGANIZATION", "received invalid transition, giving up")
                    return Result.failure()
                }
            }

        Log.d(
            "GACOM-GEOFENCE-ORGANIZATION",
            "processing transition for geofence $geofenceId: $transitionType at $timestamp",
        )

        return try {
            // execute() blocks, which doWork allows because a Worker runs off the main thread.
            val response = geofenceService.setStatus(
                geofenceID = geofenceId,
                status = GeofenceUser(
                    status = transitionType,
                    timestamp = timestamp,
                )
            ).execute()

            if (response.isSuccessful) {
                Log.d("GACOM-GEOFENCE-ORGANIZATION", "successfully processed transition")
                Result.success()
            } else {
                Log.e(
                    "GACOM-GEOFENCE-ORGANIZATION",
                    "failed to process transition: ${response.code()}",
                )
                // Every non-successful status code, 4xx included, is retried.
                Result.retry()
            }
        } catch (e: IOException) {
            Log.e("GACOM-GEOFENCE-ORGANIZATION", "failed to process transition: $e")
            Result.retry()
        }
    }
}
