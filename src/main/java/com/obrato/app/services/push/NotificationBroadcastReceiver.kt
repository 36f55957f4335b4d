/*
 * Handles the user's answer to an alarm notification. It reads the alarm, answer, confirm token,
 * organization icon and both locations from the intent extras, then stops the alarm sound and
 * shows a progress notification. On an IO coroutine it looks up driving distance and traffic time
 * when the answer is "yes", then sends the answer to AlarmService. On success it broadcasts
 * "alarmAnswered" to this app and shows a success notification. On failure it reports the error
 * and shows the alarm notification again.
 */
package com.obrato.app.services.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Parcelable
import com.obrato.app.services.AlarmService
import com.obrato.app.services.AnswerData
import com.obrato.app.services.GeoService
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationBroadcastReceiver : BroadcastReceiver() {
    /**
     * Extra keys that the sender of this intent must use, with values of the types read in
     * onReceive.
     */
    companion object {
        const val BUNDLE_ALARM = "alarm"
        const val BUNDLE_ALARM_ANSWER = "alarm_answer"
        const val BUNDLE_CONFIRM_TOKEN = "confirm_token"
        const val BUNDLE_ORGANIZATION_LOCATION = "organization_location"
        const val BUNDLE_ORGANIZATION_ICON = "organization_icon"
        const val BUNDLE_DEVICE_LOCATION = "device_location"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        // From TIRAMISU on, the typed getParcelable is used. On older versions the safe cast turns
        // a value of the wrong type into null instead of throwing.
        val alarm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getParcelable(BUNDLE_ALARM, NotificationController.Companion.Alarm::class.java)
        } else {
            intent.extras?.getParcelable<Parcelable>(BUNDLE_ALARM) as? NotificationController.Companion.Alarm
        }

        val alarmAnswer = intent.extras?.getString(BUNDLE_ALARM_ANSWER)

        // Icon, organization location and device location are optional, and a missing one reaches
        // NotificationController as null.
        val organizationIcon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getParcelable(BUNDLE_ORGANIZATION_ICON, Bitmap::class.java)
        } else {
            intent.extras?.getParcelable<Parcelable>(BUNDLE_ORGANIZATION_ICON) as? Bitmap
        }

        val organizationLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getParcelable(BUNDLE_ORGANIZATION_LOCATION, NotificationController.Companion.OrganizationLocation::class.java)
        } else {
            intent.extras?.getParcelable<Parcelable>(BUNDLE_ORGANIZATION_LOCATION) as? NotificationController.Companion.OrganizationLocation
        }

        val confirmToken = intent.extras?.getString(BUNDLE_CONFIRM_TOKEN)
        val deviceLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.extras?.getParcelable(BUNDLE_DEVICE_LOCATION, Location::class.java)
        } else {
            intent.extras?.getParcelable<Parcelable>(BUNDLE_DEVICE_LOCATION) as? Location
        }

        // All three values are required. If any is missing the broadcast is dropped before the
        // sound is stopped, so the alarm keeps playing.
        if (alarm == null || alarmAnswer == null || confirmToken == null) {
            return
        }
        
        // stop alarm sound
        OverrideMediaPlayer.getInstance().stop()

        val notificationController = NotificationController(
            context,
            alarm.organizationID,
            alarm,
            organizationIcon,
            organizationLocation,
            confirmToken,
            deviceLocation
        )

        notificationController.showProgressNotification()

        // launch returns at once; goAsync keeps the broadcast, and so the process, alive until the
        // answer is sent.
        val pendingResult = goAsync()
        // The scope is not tied to the receiver. The invokeOnCompletion at the end finishes
        // pendingResult however the coroutine ends, including the early return.
        CoroutineScope(Dispatchers.IO).launch {
            // This zero data is sent whenever the distance is not looked up or the lookup fails.
            var answerData = AnswerData(0, 0)
            // Only calculate distance if the user answered "yes" and both locations are known
            if (alarmAnswer == "yes"
                && deviceLocation != null && deviceLocation.latitude != 0.0 && deviceLocation.longitude != 0.0
                && organizationLocation != null && organizationLocation.latitude != 0.0 && organizationLocation.longitude != 0.0) {
                // Only IOException is caught here. A failed distance lookup keeps the zero data,
                // and the answer is still sent.
                try {
                    val response = getRetrofit(context).create(GeoService::class.java).distance(
                        "${deviceLocation.latitude},${deviceLocation.longitude}",
                        "${organizationLocation.latitude},${organizationLocation.longitude}")

                    if (response.isSuccessful) {
                        val distance = response.body()!!
                        // Both the overall status and the first element's status must be "OK".
                        // Otherwise the zero data stays.
                        if (distance.status == "OK" && distance.rows[0].elements[0].status == "OK") {
                            // Integer division drops the remainder, so 12,800 m gives 12 km and
                            // 1,790 s gives 29 minutes. A missing distance or duration becomes 0.
                            val distanceInKm = distance.rows[0].elements[0].distance?.value?.div(1_000) ?: 0
                            val durationInTrafficInMinutes = distance.rows[0].elements[0].durationInTraffic?.value?.div(60) ?: 0

                            answerData = AnswerData(distanceInKm, durationInTrafficInMinutes)
                        }
                    }

                } catch (throwable: IOException) {
                    // Ignore distance error
                }
            }

            // If the network fails, the error is handled on the main thread and the alarm
            // notification is shown again. Then the coroutine returns without running the response
            // handling below.
            val resp = try {
                getRetrofit(context).create(AlarmService::class.java).setAnswer(confirmToken, alarmAnswer, answerData)
            }  catch (throwable: IOException) {
                withContext(Dispatchers.Main) {
                    handleNetworkError(null, context)
                }
                notificationController.showAlarmNotification(false)
                return@launch
            }
            
            // Both outcomes run on the main thread. setPackage limits the "alarmAnswered"
            // broadcast to receivers in this app.
            withContext(Dispatchers.Main) {
                if (resp.isSuccessful) {
                    val intent = Intent("alarmAnswered").setPackage(context.packageName)
                    context.sendBroadcast(intent)
                    notificationController.showSuccessNotification()
                } else {
                    handleAPIError(null, context.applicationContext, resp)
                    notificationController.showAlarmNotification(false)
                }
            }
        }.invokeOnCompletion { pendingResult.finish() }
    }
}
