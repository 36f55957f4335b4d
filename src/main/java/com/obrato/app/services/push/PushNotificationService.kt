/*
 * Receives Firebase Cloud Messaging data pushes and routes each one by which keys its payload
 * carries: alarms (a JSON string under "message"), event aborts, appointments, main device changes
 * and geofence refreshes. Alarms and event aborts first get a quick notification built from the
 * push alone. Details are then fetched on an IO coroutine through Apollo GraphQL or Retrofit, and
 * the code switches to the main dispatcher to post the fuller notification. Organization avatars
 * are downloaded with short timeouts and used as large icons. The lazily built clients and the
 * `location` field are shared between the handlers and the notification builders.
 */
package com.obrato.app.services.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.apollographql.apollo3.api.Optional
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obrato.app.R
import com.obrato.app.graphql.AlarmNotificationQuery
import com.obrato.app.graphql.AppointmentNotificationQuery
import com.obrato.app.services.AlarmService
import com.obrato.app.services.Event
import com.obrato.app.services.EventService
import com.obrato.app.services.GeofenceOrganizationManagement
import com.obrato.app.services.LoginService
import com.obrato.app.services.LogoutResult
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.getApolloClient
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.startXMPPService
import com.obrato.app.ui.alarms.AlarmDetailsActivity
import com.obrato.app.ui.appointments.AppointmentActivity
import com.obrato.app.ui.overview.OverviewActivity
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The messaging library creates this service and calls its callbacks; every handler below starts
 * from onMessageReceived and returns quickly, leaving slow work to coroutines.
 */
class PushNotificationService : FirebaseMessagingService() {

    companion object {
        /**
         * The same id is used to create the channel in ensureAppointmentNotificationChannelExists
         * and to post into it, so both places must keep using this constant.
         */
        private const val notificationChannelAppointment = "appointmentNotification"
    }

    /**
     * Built on first use, so a push that never reaches a GraphQL query, such as a token refresh or
     * a main device change, never creates the client.
     */
    private val apolloClient by lazy {
        getApolloClient(this)
    }

    /**
     * The branches are checked in order, so each payload goes to only one handler. A payload with
     * both "type" and "appointmentID" takes the type branch, and a type other than "event-abort"
     * is dropped without logging anything.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("GACOM", "received new push notification")
        // Runs for every push, even one whose data map is empty, before the payload is looked at.
        startXMPPService(applicationContext)

        // A message without a data map, for example one carrying only a notification block, stops
        // here.
        if (remoteMessage.data.isEmpty()) {
            return
        }

        val message = remoteMessage.data["message"]
        if (message != null) {
            handlePush(message)
        } else if (remoteMessage.data["type"] != null) {
            val type = remoteMessage.data["type"]
            if (type == "event-abort") {
                handleEventAbortPush(remoteMessage.data)
            }
        } else if (remoteMessage.data["appointmentID"] != null) {
            handleAppointmentPush(remoteMessage.data)
        } else if (remoteMessage.data["newMainDevice"] != null) {
            handleMainDevicePush(remoteMessage.data)
        } else if (remoteMessage.data["geofenceOrganizationID"] != null) {
            handleGeofencePush(remoteMessage.data)
        } else {
            Log.w("GACOM", "unidentified push data: ${remoteMessage.data}")
        }
    }

    /**
     * Only stores the token under "fcmToken" in the default preferences; nothing in this class
     * sends it to a server.
     */
    override fun onNewToken(newToken: String) {
        PreferenceManager.getDefaultSharedPreferences(applicationContext)
            .edit()
            .putString("fcmToken", newToken)
            .apply()
    }

    /**
     * Accepts three forms of message: the literal "delete me", the literal "test", or a JSON
     * object that must contain alarmID, organizationID and confirmToken. JSONObject getters throw
     * JSONException when one of these is missing, and this method does not catch it.
     */
    private fun handlePush(message: String) {
        Log.i("GACOM", "got push: $message")

        // Remote logout triggered by the server
        if (message == "delete me") {
            // Logout runs on IO because LoginService is called off the main thread here; the
            // overview is told to finish only when the result is LOGOUT_OK.
            CoroutineScope(Dispatchers.IO).launch {
                val loginService = LoginService(applicationContext)
                val logoutResult = loginService.logoutViaPush()
                if (logoutResult == LogoutResult.LOGOUT_OK) {
                    // setPackage keeps the broadcast inside this app, so only its own receivers
                    // get "finishOverview".
                    sendBroadcast(Intent("finishOverview")
                        .setPackage(applicationContext.packageName)
                    )
                }
            }
            // Returning here keeps the literal command from being parsed as JSON below.
            return
        } else if (message == "test") {
            // The test alarm uses id -2 and made-up data so it never matches a real alarm; its
            // notification id must not be -1, the chat messages' summary notification.
            val organization = AlarmNotificationQuery.Organization(-1, "ACME AG", null, null, "")
            val event = AlarmNotificationQuery.Event(getString(R.string.notification_test_event), null)
            val testAlarm = AlarmNotificationQuery.Alarm(-2, organization, event, getString(R.string.notification_test_text), "")

            // The overlay opens only when the system grants drawing over other apps and the user
            // has also turned on "overlayEnabled"; either one alone is not enough.
            if (Settings.canDrawOverlays(applicationContext)) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                if (prefs.getBoolean("overlayEnabled", false)) {
                    val overlay = Intent(this, AlarmDetailsActivity::class.java)
                    // A service has no activity task, so NEW_TASK is needed to start an activity
                    // from here; CLEAR_TASK replaces whatever that task already held.
                    overlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    overlay.putExtra("is_overlay", true)
                    overlay.putExtra("alarm_id", testAlarm.id)
                    startActivity(overlay)
                }
            }

            // isFirstNotification is true, so showAlarmNotification skips the active-notification
            // check. The organization id passed is 0 and the confirm token is empty.
            showAlarmNotification(0, testAlarm, null, "", true)
            return
        }

        val json = JSONObject(message)

        val alarmId = json.getInt("alarmID")
        val organizationId = json.getInt("organizationID")
        val confirmToken = json.getString("confirmToken")
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // gives a null severity.
        val eventSeverityLevel = if (!json.isNull("eventSeverityLevel")) { json.getInt("eventSeverityLevel") } else null

        val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        firebaseAnalytics.logEvent("receive_alarm", null)

        // The quick notification needs only the organization id; the alarm data, icon, location
        // and token are filled in later by showAlarmNotification.
        val notificationController = NotificationController(applicationContext, organizationId, null, null, null, null, null)
        notificationController.showInitialAlarmNotification(alarmId, eventSeverityLevel)
        // Posted right after the quick notification so open screens can refresh before the details
        // arrive.
        sendBroadcast(Intent("alarmAnswered").setPackage(applicationContext.packageName))

        if (Settings.canDrawOverlays(applicationContext)) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            if (prefs.getBoolean("overlayEnabled", false)) {
                val overlay = Intent(this, AlarmDetailsActivity::class.java)
                overlay.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                overlay.putExtra("is_overlay", true)
                overlay.putExtra("alarm_id", alarmId)
                startActivity(overlay)
            }
        }

        // Either coarse or fine permission is enough. lastLocation delivers its result
        // asynchronously, possibly null, and writes it into `location`; showAlarmNotification
        // reads whatever the field holds at the moment it runs.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            fusedLocationClient.lastLocation.addOnSuccessListener {
                location = it
            }
        }

        // Receipt is confirmed in its own coroutine, so a failure there does not stop the details
        // fetch. Only IOException is caught.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                alarmService.confirmReceipt(confirmToken)
            } catch (e: IOException) {
                Log.w("GACOM", "confirming receipt: ${e.message}")
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            val alarmResponse = try {
                // dataAssertNoErrors throws when the response has GraphQL errors or no data; the
                // catch turns that into a logged early return that leaves the quick notification
                // in place.
                apolloClient.query(AlarmNotificationQuery(alarmId, Optional.Present(true))).execute().dataAssertNoErrors
            } catch (e: com.apollographql.apollo3.exception.ApolloException) {
                Log.w("GACOM", "fetching alarm: ${e.message}")
                return@launch
            }

            // A null alarm also ends the coroutine without updating the notification.
            val alarmData = alarmResponse.alarm ?: return@launch

            // The download blocks, so it runs here on the IO dispatcher. A var is needed because
            // the value is assigned inside the let lambda.
            var organizationIcon: Bitmap? = null
            alarmData.organization.avatarURL?.let { avatarURL ->
                organizationIcon = getNotificationIconFromURL(avatarURL)
            }

            withContext(Dispatchers.Main) {
                // isFirstNotification is false, so this only replaces the quick notification if
                // the user has not dismissed it yet.
                showAlarmNotification(organizationId, alarmData, organizationIcon, confirmToken, false)

                val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                // The counter goes up once for each detailed alarm notification shown, not for
                // alarms that were dismissed or whose fetch failed.
                prefs.edit()
                    .putInt("alarmsReceived",
                        prefs.getInt("alarmsReceived", 0) + 1
                    )
                    .apply()

                firebaseAnalytics.logEvent("show_alarm", null)
            }
        }
    }

    /**
     * Retrofit services are created on first use and then reused for the lifetime of this service
     * instance.
     */
    private val alarmService: AlarmService by lazy {
        getRetrofit(this).create(AlarmService::class.java)
    }

    private val eventService: EventService by lazy {
        getRetrofit(this).create(EventService::class.java)
    }

    /**
     * organizationID is read only for the log line. The event id must parse as an Int: a missing
     * value or a value like "12a" ends the method before any notification is shown.
     */
    private fun handleEventAbortPush(data: Map<String, String?>) {
        val eventID = data["eventID"]
        val organizationID = data["organizationID"]
        Log.i("GACOM", "got event abort push: $eventID / $organizationID")

        val eventIDint = try {
            data["eventID"]?.toInt() ?: return
        } catch (e: NumberFormatException) {
            return
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        firebaseAnalytics.logEvent("receive_event_abort", null)
        // The generic notification is posted under eventIDint. The detailed one below is posted
        // under eventData.id, which replaces it when the server returns the same id.
        showInitialEventAbortNotification(eventIDint)

        CoroutineScope(Dispatchers.IO).launch {
            val eventResponse = try {
                eventService.getEvent(eventIDint)
            } catch (e: IOException) {
                Log.w("GACOM", "fetching event: ${e.message}")
                return@launch
            }
            // A non-2xx response leaves the generic notification as the only one shown.
            if (!eventResponse.isSuccessful) {
                return@launch
            }

            withContext(Dispatchers.Main) {
                showEventAbortNotification(eventResponse.body()!!)
                firebaseAnalytics.logEvent("show_event_abort", null)
            }
        }
    }

    /**
     * appointmentID, isUpdate and isReminder are all required, and a missing one drops the push. A
     * missing timestamp becomes Optional.Absent in the query.
     */
    private fun handleAppointmentPush(data: Map<String, String?>) {
        val appointmentID = data["appointmentID"]
        val isUpdate = data["isUpdate"]
        val isReminder = data["isReminder"]
        Log.i("GACOM", "got appointment push: $appointmentID / isUpdate: $isUpdate / isReminder: $isReminder")

        val appointmentIDint = try {
            data["appointmentID"]?.toInt() ?: return
        } catch (e: NumberFormatException) {
            return
        }

        // toBoolean is true only for "true", ignoring case, so a value such as "yes" or "1" counts
        // as false rather than ending the method.
        val isUpdateBool = data["isUpdate"]?.toBoolean() ?: return
        val isReminderBool = data["isReminder"]?.toBoolean() ?: return
        val timestamp = Optional.presentIfNotNull(data["timestamp"])
        val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        firebaseAnalytics.logEvent("receive_appointment", null)

        CoroutineScope(Dispatchers.IO).launch {
            val appointmentResponse = try {
                apolloClient.query(
                    AppointmentNotificationQuery(
                        appointmentIDint,
                        timestamp
                    )
                ).execute().dataAssertNoErrors
            } catch (e: com.apollographql.apollo3.exception.ApolloException) {
                Log.w("GACOM", "fetching appointment: ${e.message}")
                return@launch
            }

            // No notification at all is shown if the appointment comes back null, because
            // appointments get no quick notification first.
            val appointmentData = appointmentResponse.appointment ?: return@launch

            var organizationIcon: Bitmap? = null
            appointmentData.organization.avatarURL?.let { avatarURL ->
                organizationIcon = getNotificationIconFromURL(avatarURL)
            }

            withContext(Dispatchers.Main) {
                showAppointmentNotification(appointmentData, organizationIcon, isUpdateBool, isReminderBool)
                firebaseAnalytics.logEvent("show_appointment", null)
            }
        }
    }

    /**
     * A missing or non-numeric device id ends the method before analytics are logged or anything
     * changes.
     */
    private fun handleMainDevicePush(data: Map<String, String?>) {
        Log.i("GACOM", "got main device push: ${data["newMainDevice"]}")

        val newMainDeviceID = try {
            data["newMainDevice"]?.toInt() ?: return
        } catch (e: NumberFormatException) {
            return
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        firebaseAnalytics.logEvent("receive_new_main_device", null)

        MainDeviceManagement(applicationContext).setMainDevice(newMainDeviceID)
    }

    /**
     * The payload value is only logged; the worker is started the same way whatever organization
     * id arrives.
     */
    private fun handleGeofencePush(data: Map<String, String?>) {
        Log.i("GACOM", "got geofence push: ${data["geofenceOrganizationID"]}")

        val firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        firebaseAnalytics.logEvent("receive_geofence", null)

        GeofenceOrganizationManagement(applicationContext).runGeofenceCreationWorker()
    }

    /**
     * Written by the last-location success callback and read when the detailed alarm notification
     * is built; it stays null until a location has been delivered.
     */
    private var location: Location? = null

    /**
     * Called from handlePush, both for the test alarm and on the main dispatcher after the details
     * fetch.
     */
    internal fun showAlarmNotification(organizationID: Int, alarmData: AlarmNotificationQuery.Alarm,
                              organizationIcon: Bitmap?, confirmToken: String,
                              isFirstNotification: Boolean
    ) {
        // Follow-up updates only replace a notification that is still shown
        if (!isFirstNotification) {
            // Matches on the alarm id, so only a shown notification whose id equals alarmData.id
            // lets the update go ahead.
            val activeNotifications =
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .activeNotifications
            if (activeNotifications.find { it.id == alarmData.id } == null) {
                return
            }
        }

        // Unlike the quick notification, this controller gets the full alarm, icon, organization
        // location, confirm token and the last known device location.
        val notificationController = NotificationController(applicationContext, organizationID,
            NotificationController.Companion.Alarm(alarmData), organizationIcon,
            NotificationController.Companion.OrganizationLocation(alarmData), confirmToken, location)
        notificationController.showAlarmNotification(isFirstNotification)
    }

    /**
     * If notification permission is missing, no notification is posted and the override sound is
     * not played either.
     */
    private fun showInitialEventAbortNotification(eventID: Int) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED) {
            Log.w("GACOM", "notifications disabled")
            return
        }

        // The event-abort ID selects the channel and override sound used for event aborts, which
        // are tied to no organization.
        NotificationChannelController(applicationContext).playOverrideSound(NotificationChannelController.ORGANIZATION_ID_EVENT_ABORT)
        val notificationChannelId = NotificationChannelController(applicationContext).getNotificationChannel(NotificationChannelController.ORGANIZATION_ID_EVENT_ABORT)

        val builder = NotificationCompat.Builder(
            applicationContext,
            notificationChannelId
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(getString(R.string.notification_event_abort_title_generic))
            .setContentText(getString(R.string.notification_event_abort_text_generic))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(getString(R.string.notification_event_abort_text_generic))
            )
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)

        val intent = Intent(applicationContext, OverviewActivity::class.java)
        // Tapping the notification opens the overview on the alarms tab.
        intent.putExtra("openOverviewFragment", R.id.alarms)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Using the event id as the request code gives each event its own PendingIntent, while
        // UPDATE_CURRENT refreshes the extras for a repeated event.
        val pendingIntent = PendingIntent.getActivity(applicationContext, eventID, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)

        val notification = builder.build()
        NotificationManagerCompat.from(applicationContext).notify(eventID, notification)
    }

    /**
     * Reuses the event-abort channel without playing the override sound again. The title takes the
     * event name, and the text and big text come from abort.message, which is null when the event
     * has no abort.
     */
    internal fun showEventAbortNotification(eventData: Event) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED) {
            Log.w("GACOM", "notifications disabled")
            return
        }

        val notificationChannelController = NotificationChannelController(applicationContext)
        val notificationChannelId = notificationChannelController.getNotificationChannel(NotificationChannelController.ORGANIZATION_ID_EVENT_ABORT)

        val abort = eventData.abort
        val builder = NotificationCompat.Builder(
            applicationContext,
            notificationChannelId
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(getString(R.string.notification_event_abort_title,
                eventData.name))
            .setContentText(abort?.message)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(abort?.message)
            )
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)

        val intent = Intent(applicationContext, OverviewActivity::class.java)
        intent.putExtra("openOverviewFragment", R.id.alarms)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

        val pendingIntent = PendingIntent.getActivity(applicationContext, eventData.id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)

        val notification = builder.build()
        NotificationManagerCompat.from(applicationContext).notify(eventData.id, notification)
    }

    /**
     * Every appointment notification gets a fresh random id, so, unlike alarms and event aborts, a
     * new one never replaces an earlier one.
     */
    internal fun showAppointmentNotification(appointmentData: AppointmentNotificationQuery.Appointment,
                                             organizationIcon: Bitmap?,
                                             isUpdate: Boolean, isReminder: Boolean, ) {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w("GACOM", "notifications disabled")
            return
        }

        // Called before every post; creating a channel that already exists only updates its name
        // and description.
        ensureAppointmentNotificationChannelExists()

        // The formatter needs a zone to format an Instant. It prints day.month.year followed by
        // 24-hour time in the device's time zone.
        val datetimeFormatter =
            DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
                .withLocale(Locale.getDefault())
                .withZone(ZoneId.systemDefault())
        val dateTime =
            appointmentData.startDate.run { datetimeFormatter.format(this) }

        val builder = NotificationCompat.Builder(
            applicationContext,
            notificationChannelAppointment
        )
            .setSmallIcon(R.drawable.ic_logo)
            .setLargeIcon(organizationIcon)
        // When isUpdate and isReminder are both true, the update branch wins. Only reminders show
        // the formatted start time and set the notification time to the start.
        if (isUpdate) {
            builder.setContentTitle(
                getString(
                    R.string.notification_appointment_title_update,
                    appointmentData.name
                )
            )
            builder.setContentText(appointmentData.description)
        } else if (isReminder) {
            builder.setContentTitle(
                getString(
                    R.string.notification_appointment_title_reminder,
                    appointmentData.name
                )
            )
            builder.setContentText(dateTime)
            builder.setWhen(appointmentData.startDate.toEpochMilli())
        } else {
            builder.setContentTitle(
                getString(
                    R.string.notification_appointment_title,
                    appointmentData.name
                )
            )
            builder.setContentText(appointmentData.description)
        }
        // The expanded text is always the description, even for a reminder whose collapsed text is
        // the start time.
        builder
            .setSubText(appointmentData.organization.name)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(appointmentData.description)
            )
            .setCategory(
                NotificationCompat.CATEGORY_EVENT
            )
            .setAutoCancel(true)

        // A random request code keeps this PendingIntent from sharing one with an earlier
        // appointment, which UPDATE_CURRENT would otherwise overwrite with new extras.
        val requestCode = (0..Int.MAX_VALUE).random()

        val openOverview = Intent(applicationContext, OverviewActivity::class.java)
        openOverview.putExtra("openOverviewFragment", R.id.appointments)
        openOverview.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // getActivities builds a back stack: the appointment opens on top of the overview, so
        // pressing back lands on the appointments tab.
        val openAppointment = Intent(this, AppointmentActivity::class.java)
        openAppointment.putExtra("id", appointmentData.id)
        // The start is passed as the Instant's ISO string under "timestamp".
        openAppointment.putExtra("timestamp", appointmentData.startDate.toString())
        val intentArray = arrayOf(openOverview, openAppointment)

        val pendingIntent =
            PendingIntent.getActivities(
                applicationContext,
                requestCode, intentArray,
                PendingIntent.FLAG_IMMUTABLE
                        or PendingIntent.FLAG_UPDATE_CURRENT
            )
        builder.setContentIntent(pendingIntent)

        val notification = builder.build()

        NotificationManagerCompat.from(applicationContext)
            .notify((0..Int.MAX_VALUE).random(), notification)
    }

    /**
     * Uses default importance and hides notification content on a secure lock screen.
     */
    private fun ensureAppointmentNotificationChannelExists() {
        val mChannel = NotificationChannel(
            notificationChannelAppointment,
            getString(R.string.notification_channel_appointments),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        mChannel.description = getString(R.string.notification_channel_appointments_description)
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(mChannel)
    }

    /**
     * Returns null for an empty URL, for any IOException such as a timeout, and when BitmapFactory
     * cannot decode the stream. It blocks, so callers run it on an IO coroutine.
     */
    private fun getNotificationIconFromURL(avatarURL: String): Bitmap? {
        if (avatarURL.isEmpty()) {
            return null
        }

        return try {
            val url = URL(avatarURL)
            val connection: URLConnection = url.openConnection()
            // Each timeout is 1000 ms. The read timeout limits each blocking read, not the whole
            // download.
            connection.connectTimeout = 1000
            connection.readTimeout = 1000
            connection.connect()
            connection.getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }
}
