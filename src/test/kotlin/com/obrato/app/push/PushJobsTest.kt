/*
 * Feeds PushNotificationService messages the way Firebase hands them over, then checks the
 * resulting notifications, alarm sound, overlay, answers and device actions. Each test gets its
 * own BackendServer. setUp points the app at it, stores TOKEN, grants the notification permission
 * and logs in; tearDown stops the server. Alarm tests create an alarm through the REST
 * AlarmService, take the push the server recorded for TOKEN, and pass its data to deliver. The
 * effects are then read in the shadow NotificationManager and in the server's own state via
 * feedbackOf. An alarm notification is expected first under a generic title and then replaced,
 * under the same id, by a detailed one; awaitDetailed waits for that step.
 */
package com.obrato.app.push

import com.obrato.app.logIn
import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.google.firebase.messaging.RemoteMessage
import com.obrato.app.R
import com.obrato.app.TestServers
import com.obrato.app.awaitOnMain
import com.obrato.app.services.AlarmCreation
import com.obrato.app.services.AlarmCreationOptionalContent
import com.obrato.app.services.AlarmCreationResources
import com.obrato.app.services.AlarmService
import com.obrato.app.services.LoginService
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.push.NotificationBroadcastReceiver
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.services.push.NotificationController
import com.obrato.app.services.push.OverrideMediaPlayer
import com.obrato.app.services.push.PushNotificationService
import com.obrato.app.ui.alarms.AlarmDetailsActivity
import com.obrato.app.ui.appointments.AppointmentActivity
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.stubs.backend.BackendServer
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings

/** Issue 12: pushes as Firebase hands them to the app, with the data the server sent. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Read through the shadow on each access, so every check sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    // A server of its own: these tests create and answer alarms.
    private val server = BackendServer()

    @Before
    fun setUp() {
        TestServers.pointAppAtServers(app, backendUrl = server.url)
        // The token is stored before logging in, because login reads fcmToken. alarmPush later
        // picks the pushes the server addressed to this same token.
        prefs.edit().putString("fcmToken", TOKEN).commit()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The device can play every sound the app picks.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        logIn(app, "anna.admin@example.org", "Alarm!2024")
    }

    @After
    fun tearDown() = server.stop()

    /** Firebase's part: hands the service a message with the data the server sent. */
    private fun deliver(data: Map<String, String>) =
        Robolectric.setupService(PushNotificationService::class.java).onMessageReceived(RemoteMessage.Builder(TOKEN).setData(data).build())

    /** Creates an alarm for Anna in organization 1 (event 1, severity 2); returns the push this device got. */
    private fun alarmPush(message: String): Map<String, String> {
        // The alarm is created and answered inside runBlocking, so the push the server sent for it
        // is already recorded when the list is read below.
        runBlocking {
            getRetrofit(app).create(AlarmService::class.java).createAlarm(AlarmCreation(
                AlarmCreationResources(listOf(), listOf(), listOf(), listOf(1), false), 1, null, message, "default", 1,
                Instant.now().toString(), AlarmCreationOptionalContent(null, null, null), null))
        }
        // last picks the newest push for TOKEN, so a second call returns its own alarm's push, not
        // the earlier one.
        return server.pushes.last { it.pushToken == TOKEN }.data
    }

    /**
     * The message field holds the alarm as a JSON string, from which tests read alarmID and
     * confirmToken.
     */
    private fun Map<String, String>.alarm() = JSONObject(getValue("message"))
    /**
     * Returns null while no notification with that id is posted.
     */
    private fun title(id: Int) = notifications.getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
    /**
     * Waits until the notification under this id exists and no longer carries the generic New
     * alarm title.
     */
    private fun awaitDetailed(id: Int): Notification {
        awaitOnMain { title(id).let { it != null && it != "New alarm" } }
        return notifications.getNotification(id)
    }
    /**
     * Takes the first action with that title; it throws if the notification has none.
     */
    private fun Notification.action(title: String) = actions.first { it.title == title }.actionIntent
    /**
     * The feedback entry of one user on one alarm, as held in the server's state. It throws if the
     * alarm or the entry is missing.
     */
    private fun feedbackOf(alarmID: Int, userID: Int) = server.st.alarms.first { it.id == alarmID }.feedback.first { it.userID == userID }

    /** The alarm sound is played by the app itself when the alarm stream is muted. */
    private fun muteAlarmStreamSoAppPlaysSound() =
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0)
    /**
     * Reads the private mediaPlayer field of the OverrideMediaPlayer singleton by reflection, to
     * learn whether it is playing.
     */
    private fun soundPlaying() = (OverrideMediaPlayer::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(OverrideMediaPlayer.getInstance()) as MediaPlayer).isPlaying

    @Test
    fun alarmPushShowsGenericThenDetailedNotificationSoundAndOverlay() {
        muteAlarmStreamSoAppPlaysSound()
        // The overlay needs both the system overlay permission and the overlayEnabled preference.
        ShadowSettings.setCanDrawOverlays(true)
        prefs.edit().putBoolean("overlayEnabled", true).commit()
        val push = alarmPush("Keller unter Wasser")
        val id = push.alarm().getInt("alarmID")

        deliver(push)
        // Straight after delivery, the notification still carries the generic title.
        assertEquals("New alarm", title(id))
        assertTrue(soundPlaying())
        // The first recorded activity start is the overlay: AlarmDetailsActivity for this alarm,
        // with is_overlay set.
        val overlay = shadowOf(app).nextStartedActivity
        assertEquals(AlarmDetailsActivity::class.java.name, overlay.component!!.className)
        assertEquals(id, overlay.getIntExtra("alarm_id", 0))
        assertTrue(overlay.getBooleanExtra("is_overlay", false))

        val detailed = awaitDetailed(id)
        assertEquals("\uD83D\uDD25 Brand: Brand Hauptstraße", title(id))
        assertEquals("Keller unter Wasser", detailed.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(listOf("Accept", "Decline"), detailed.actions.map { it.title.toString() })
        // Delivery also raises alarmsReceived to one and reports a delivery time to the server.
        awaitOnMain { prefs.getInt("alarmsReceived", 0) == 1 }
        assertTrue(feedbackOf(id, 1).deliveredAt != null)
    }

    @Test
    fun answerFromTheNotificationIsSentAndDismissingStopsTheSound() {
        muteAlarmStreamSoAppPlaysSound()
        val push = alarmPush("Keller unter Wasser")
        val id = push.alarm().getInt("alarmID")
        deliver(push)
        val detailed = awaitDetailed(id)
        assertTrue(soundPlaying())
        // The delete intent is what a dismissal sends; the app's own alarm sound must stop.
        detailed.deleteIntent.send()
        awaitOnMain { !soundPlaying() }

        // Accept records a yes on the server, then replaces the notification title with Answer
        // sent and broadcasts alarmAnswered.
        detailed.action("Accept").send()
        awaitOnMain { feedbackOf(id, 1).state == "RESPONDED" }
        assertTrue(feedbackOf(id, 1).feedback)
        awaitOnMain { title(id) == "Answer sent" }
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "alarmAnswered" })
    }

    @Test
    fun answerCarriesTheDistanceOnlyForYes() {
        // Seed alarm 1 (open) of organization 1 at 52.52, 13.405; this device is in Beispielort.
        val here = Location("test").apply { latitude = 52.4; longitude = 13.06 }
        // Sends an answer straight to NotificationBroadcastReceiver with the extras a notification
        // action carries. These are the alarm, the answer, the confirm token, and both locations
        // for working out the distance.
        fun answer(token: String, answer: String) = app.sendBroadcast(Intent(app, NotificationBroadcastReceiver::class.java)
            .putExtra("alarm", NotificationController.Companion.Alarm(1, 1, "Feuerwehr Musterstadt", "Brand", "", null, null, 2))
            .putExtra("alarm_answer", answer)
            .putExtra("confirm_token", token)
            .putExtra("organization_location", NotificationController.Companion.OrganizationLocation(52.52, 13.405))
            .putExtra("device_location", here))

        // Ben's and Clara's tokens for seed alarm 1, which both still wait for.
        answer("confirm-a1-u2", "yes")
        awaitOnMain { feedbackOf(1, 2).distance != null }
        assertTrue(feedbackOf(1, 2).feedback)
        // The stand-in's road estimate: 33.6 km, 40 min, 48.4 min in traffic; sent as whole km and minutes.
        assertEquals(33 to 48, feedbackOf(1, 2).distance to feedbackOf(1, 2).duration)

        answer("confirm-a1-u3", "no")
        awaitOnMain { feedbackOf(1, 3).state == "RESPONDED" }
        assertFalse(feedbackOf(1, 3).feedback)
        // A no is sent with zero distance and zero duration, although both locations were passed.
        assertEquals(0 to 0, feedbackOf(1, 3).distance to feedbackOf(1, 3).duration)
    }

    @Test
    fun eachAlarmsActionsCarryItsOwnToken() {
        // Both alarms are created before either is delivered, so two detailed notifications exist
        // side by side.
        val first = alarmPush("Erster Alarm")
        val second = alarmPush("Zweiter Alarm")
        deliver(first)
        deliver(second)
        val firstID = first.alarm().getInt("alarmID")
        val firstNotification = awaitDetailed(firstID)
        awaitDetailed(second.alarm().getInt("alarmID"))

        for (action in listOf("Accept", "Decline")) {
            // The saved intent of each PendingIntent must hold the first alarm's own confirmToken.
            val sent = shadowOf(firstNotification.action(action)).savedIntent
            assertEquals(first.alarm().getString("confirmToken"), sent.getStringExtra("confirm_token"))
        }
        firstNotification.action("Decline").send()
        awaitOnMain { feedbackOf(firstID, 1).state == "RESPONDED" }
        // Answering the first alarm must leave this user's feedback on the second one at WAITING.
        assertEquals("WAITING", feedbackOf(second.alarm().getInt("alarmID"), 1).state)
    }

    @Test
    fun eventAbortPushOpensTheAlarmsTab() {
        // The notification id is the eventID, 2. Its title starts generic and gains the event's
        // name once that is loaded.
        deliver(mapOf("type" to "event-abort", "eventID" to "2", "organizationID" to "1"))
        assertEquals("Event aborted", title(2))
        awaitOnMain { title(2) == "Event aborted: Sturmschaden" }
        val notification = notifications.getNotification(2)
        assertEquals("Einsatz abgebrochen", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification opens OverviewActivity on the alarms tab.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(OverviewActivity::class.java.name, open.component!!.className)
        assertEquals(R.id.alarms, open.getIntExtra("openOverviewFragment", 0))
    }

    @Test
    fun appointmentPushOpensTheAppointmentOverTheAppointmentsTab() {
        // The pairs of isUpdate and isReminder stand for a new appointment, a change and a
        // reminder. All three, for appointment 2, must show as separate notifications.
        val kinds = listOf("false" to "false", "true" to "false", "false" to "true")
        for ((isUpdate, isReminder) in kinds) {
            deliver(mapOf("appointmentID" to "2", "isUpdate" to isUpdate, "isReminder" to isReminder))
        }
        awaitOnMain { notifications.allNotifications.size == 3 }
        val titles = notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        assertEquals(setOf("New appointment: Jahreshauptversammlung", "Appointment changed: Jahreshauptversammlung",
            "Reminder: Jahreshauptversammlung"), titles.toSet())

        // savedIntents holds a back stack: the overview on the appointments tab, with
        // AppointmentActivity for id 2 on top.
        val (overview, appointment) = shadowOf(notifications.allNotifications.first().contentIntent).savedIntents
        assertEquals(OverviewActivity::class.java.name, overview.component!!.className)
        assertEquals(R.id.appointments, overview.getIntExtra("openOverviewFragment", 0))
        assertEquals(AppointmentActivity::class.java.name, appointment.component!!.className)
        assertEquals(2, appointment.getIntExtra("id", 0))
    }

    @Test
    fun deviceMessagesAndTokenRenewal() {
        // The future is obtained before delivery and read afterwards. The geofence push must leave
        // exactly one work entry under that unique name.
        val geofenceWork = WorkManager.getInstance(app).getWorkInfosForUniqueWork("GeofenceOrganizationCreationWorker")
        deliver(mapOf("geofenceOrganizationID" to "1"))
        assertEquals(1, geofenceWork.get().size)

        // A newMainDevice push naming another device id leaves this device as not the main device.
        deliver(mapOf("newMainDevice" to "999"))
        assertFalse(MainDeviceManagement(app).isMainDevice())

        // This push must post a Test alarm notification without answer actions.
        deliver(mapOf("message" to "test"))
        val test = notifications.allNotifications.single { it.extras.getCharSequence(Notification.EXTRA_TITLE) == "Test alarm" }
        assertNull(test.actions)

        // A new token from Firebase replaces the stored fcmToken.
        Robolectric.setupService(PushNotificationService::class.java).onNewToken("fcm-token-new")
        assertEquals("fcm-token-new", prefs.getString("fcmToken", ""))

        // This push must broadcast finishOverview and log the device out, while the renewed push
        // token stays stored.
        deliver(mapOf("message" to "delete me"))
        awaitOnMain { shadowOf(app).broadcastIntents.any { it.action == "finishOverview" } }
        assertFalse(LoginService(app).isLoggedIn())
        assertEquals("fcm-token-new", prefs.getString("fcmToken", ""))
    }

    @Test
    fun channelFollowsOrganizationAndSeverity() {
        val channels = NotificationChannelController(app)
        fun sound(organization: Int, severity: Int?) = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel(channels.getNotificationChannel(organization, severity)).sound
        val siren = Uri.parse("android.resource://com.obrato.app/raw/siren")
        val gong = Uri.parse("android.resource://com.obrato.app/raw/gong")

        // Without own sounds every organization and severity shares the default channel.
        assertEquals(channels.getNotificationChannel(0), channels.getNotificationChannel(1, 2))
        assertEquals(channels.defaultNotificationSoundURI, sound(1, 2))

        // The first sound applies to the whole organization; the second overrides severity 3 only.
        channels.setNotificationSound(1, "Sirene", siren)
        channels.setNotificationSound(1, "Gong", gong, 3)
        assertEquals(siren, sound(1, null))
        assertEquals(siren, sound(1, 2))
        assertEquals(gong, sound(1, 3))
        // Another organization is untouched and still shares the default channel.
        assertEquals(channels.getNotificationChannel(0), channels.getNotificationChannel(2, 3))
        assertNotEquals(channels.getNotificationChannel(1, 2), channels.getNotificationChannel(1, 3))

        // Resetting severity 3 falls back to the organization's siren.
        channels.resetNotificationSound(1, 3)
        assertEquals(siren, sound(1, 3))
    }

    @Test
    fun unknownPushTypeIsDropped() {
        // Empty data and an unknown key must not post anything.
        deliver(mapOf())
        deliver(mapOf("unknown" to "1"))
        // "type" decides: an unknown type is dropped even with an appointment in it.
        deliver(mapOf("type" to "poll", "appointmentID" to "2", "isUpdate" to "false", "isReminder" to "false"))
        // A known push delivered afterwards is the only one shown.
        deliver(mapOf("appointmentID" to "2", "isUpdate" to "true", "isReminder" to "false"))
        awaitOnMain { notifications.allNotifications.isNotEmpty() }
        assertEquals(listOf("Appointment changed: Jahreshauptversammlung"),
            notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() })
    }

    companion object {
        private const val TOKEN = "fcm-token-test"
    }
}
