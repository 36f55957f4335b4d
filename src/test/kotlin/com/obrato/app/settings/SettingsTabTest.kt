/*
 * Drives the settings tab of OverviewActivity and the alarm sound screens reached from it through
 * Compose semantics, and checks NotificationChannelController's channel rules directly. Tests log
 * in through AppScreens and open the overview on the settings tab or on a sound list. They then
 * find nodes by text, click or long-press them, and use awaitText until the expected texts are
 * composed. The channel tests read the system NotificationManager to learn which channel, sound
 * and vibration an organization and severity resolve to. After a sound change, old channel ids
 * must be gone.
 */
package com.obrato.app.settings

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.view.View
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.obrato.app.R
import com.obrato.app.awaitOnMain
import com.obrato.app.overview.AppScreens
import com.obrato.app.services.DeviceService
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.overview.DebugActivity
import com.obrato.app.ui.overview.OverviewActivity
import com.obrato.app.ui.settings.alarmSounds.AlarmSoundsListActivity
import com.obrato.app.ui.settings.alarmSounds.OrganizationAlarmSoundsListActivity
import com.obrato.app.ui.soundpicker.SoundPickerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog

/** The settings tab and the alarm sound screens it leads to, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val screens = AppScreens()
    private val app get() = screens.app
    private val prefs get() = screens.prefs

    /**
     * The openOverviewFragment extra with the settings menu id opens that tab directly.
     */
    private fun openSettingsTab() {
        screens.launch<OverviewActivity>(
            Intent(app, OverviewActivity::class.java).putExtra("openOverviewFragment", R.id.settings)
        )
    }

    /**
     * Scrolls the one node that has a scroll-to-node action until a node with this text is
     * composed. onNode fails if there is not exactly one such list.
     */
    private fun scrollTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /**
     * Waits for at least one node that carries every given text. reduce joins the matchers with
     * and, so a single node must carry them all, for example one row showing both a severity and
     * its sound. With no texts, reduce throws.
     */
    private fun awaitText(vararg texts: String) = awaitOnMain {
        compose.onAllNodes(texts.map { hasText(it) }.reduce { a, b -> a and b }).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun thisDeviceIsMadeTheMainDevice() {
        // A second device of Clara's, whose tablet is her main device.
        screens.login("clara.member@example.org", "Member#1", "fcm-settings-main-${System.nanoTime()}")
        // The overview takes the main device from the server on start; the settings tab, opened
        // once that is stored, shows it (its view model reads it when created).
        val overview = screens.launch<OverviewActivity>(Intent(app, OverviewActivity::class.java))
        awaitOnMain { MainDeviceManagement(app).hasMainDevice() }
        assertFalse(MainDeviceManagement(app).isMainDevice())
        // The tab is opened only after the main device is stored, since the settings view model
        // reads it when it is created.
        overview.onActivity { it.findViewById<View>(R.id.settings).performClick() }
        awaitText(app.getString(R.string.settings_user_main_device_other))

        // Setting this device as main must change the row's text, update local state and be stored
        // on the server under this deviceID.
        compose.onNodeWithText(app.getString(R.string.settings_user_main_device_set)).performClick()
        awaitText(app.getString(R.string.settings_user_main_device_this))
        assertTrue(MainDeviceManagement(app).isMainDevice())
        val onServer = runBlocking { getRetrofit(app).create(DeviceService::class.java).getMainDevice().body()!! }
        assertEquals(prefs.getInt("deviceID", 0), onServer.id)
    }

    @Test
    fun settingsRowsSwitchBiometricsAndOpenTheirScreens() {
        // Lets BiometricManager report that authentication is possible.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        screens.login("anna.admin@example.org", "Alarm!2024", "fcm-settings-rows")
        openSettingsTab()

        val biometricsTitle = app.getString(R.string.settings_other_biometrics)
        scrollTo(biometricsTitle)
        // The switch is found as the toggleable node next to the biometrics title, and each click
        // flips biometricsEnabled.
        val biometrics = compose.onNode(isToggleable() and hasAnySibling(hasText(biometricsTitle)))
        biometrics.performClick()
        awaitOnMain { prefs.getBoolean("biometricsEnabled", false) }
        biometrics.performClick()
        awaitOnMain { !prefs.getBoolean("biometricsEnabled", true) }

        // Each row's label is paired with the activity a click on it must start.
        val rows = listOf(
            R.string.settings_notification_alarm_sounds to SoundPickerActivity::class.java,
            R.string.settings_notification_alarm_sounds_severity to AlarmSoundsListActivity::class.java,
            R.string.settings_other_debug to DebugActivity::class.java,
        )
        for ((row, screen) in rows) {
            scrollTo(app.getString(row))
            compose.onNodeWithText(app.getString(row)).performClick()
            screens.awaitStarted(screen)
        }
    }

    @Test
    fun alarmSoundIsPickedPerSeverityAndResetByLongPress() {
        screens.login("anna.admin@example.org", "Alarm!2024", "fcm-settings-sounds")
        val list = screens.launch<AlarmSoundsListActivity>(Intent(app, AlarmSoundsListActivity::class.java))
        // Once the organizations' severities are in, an organization with severities leads to its own list.
        awaitOnMain {
            var loaded = false
            // Reads the view model inside onActivity; the wait ends once the severities LiveData
            // holds a value.
            list.onActivity { loaded = it.viewModel.organizationsSeveritiesLiveData.value != null }
            loaded
        }
        // A sound changed elsewhere shows after pulling the list down.
        NotificationChannelController(app).setNotificationSound(1, "Sirene", Uri.parse("android.resource://${app.packageName}/raw/alert_siren"))
        // A downward swipe on the scrollable list is the pull that reloads it.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        awaitText("Sirene")
        // The organization sound is reset so that the severity screen starts from the default.
        NotificationChannelController(app).resetNotificationSound(1)
        compose.onNodeWithText("Feuerwehr Musterstadt").performClick()
        val organization = screens.awaitStarted(OrganizationAlarmSoundsListActivity::class.java)
        // The list is closed before the organization screen is launched from the captured intent.
        list.close()
        screens.launch<OrganizationAlarmSoundsListActivity>(organization)

        val default = app.getString(R.string.list_default)
        awaitText("Brand", default)
        compose.onNodeWithText("Brand").performClick()
        awaitOnMain { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks Gong by its label in the dialog's list and selects it as a tap would, then
        // confirms with the positive button.
        val gong = (0 until picker.listView.count).first { picker.listView.getItemAtPosition(it).toString() == "Gong" }
        picker.listView.performItemClick(picker.listView.getChildAt(gong), gong, gong.toLong())
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitText("Brand", "Gong")

        // A long press on the severity row resets it to the default label.
        compose.onNodeWithText("Brand").performTouchInput { longClick() }
        awaitText("Brand", default)
    }

    @Test
    fun defaultAndOfferedSoundsAreShippedWithTheApp() {
        val channels = NotificationChannelController(app)
        // The sound of the default channel, the one organization 0 maps to.
        val default = app.getSystemService(NotificationManager::class.java).getNotificationChannel(channels.getNotificationChannel(0)).sound
        // The picker's entries, as SoundPickerDialog makes them from the resource names.
        val offered = app.resources.getStringArray(R.array.ringtones_values).map { Uri.parse("android.resource://${app.packageName}/raw/$it") }
        // The labels and the raw names must have the same length: one value per label.
        assertEquals(app.resources.getStringArray(R.array.ringtones).size, offered.size)
        for (sound in listOf(default) + offered) {
            // Each URI must open and give at least one byte; read returns -1 on an empty stream.
            app.contentResolver.openInputStream(sound)!!.use { assertTrue("$sound is empty", it.read() >= 0) }
        }
    }

    @Test
    fun channelIsRecreatedOnEachSoundOrVibrationChangeAndResetFallsBack() {
        val channels = NotificationChannelController(app)
        val manager = app.getSystemService(NotificationManager::class.java)
        val gong = Uri.parse("android.resource://${app.packageName}/raw/gong")
        val horn = Uri.parse("android.resource://${app.packageName}/raw/horn")

        // Without a sound of its own, severity 2 of organization 1 shares the default channel.
        val shared = channels.getNotificationChannel(1, 2)
        channels.setNotificationSound(1, "Gong", gong, 2)
        val own = channels.getNotificationChannel(1, 2)
        assertNotEquals(shared, own)
        assertEquals(gong, manager.getNotificationChannel(own).sound)

        // A channel's sound cannot change: a new sound means a new channel, the old one gone.
        channels.setNotificationSound(1, "Horn", horn, 2)
        val renewed = channels.getNotificationChannel(1, 2)
        assertNotEquals(own, renewed)
        // The replaced channel has been deleted, so the manager returns null for its id.
        assertNull(manager.getNotificationChannel(own))
        assertEquals(horn, manager.getNotificationChannel(renewed).sound)

        // Nor its vibration: switching it off recreates the default channel and every own one.
        assertTrue(manager.getNotificationChannel(renewed).shouldVibrate())
        // Switching vibration off replaces the default channel and the organization's own channel,
        // so neither of them vibrates any more.
        channels.setNotificationVibration(false)
        for (channel in listOf(channels.getNotificationChannel(0), channels.getNotificationChannel(1, 2))) {
            assertFalse(manager.getNotificationChannel(channel).shouldVibrate())
        }
        assertNull(manager.getNotificationChannel(renewed))

        // Reset falls back to the organization's sound, then to the default sound.
        channels.setNotificationSound(1, "Gong", gong)
        channels.resetNotificationSound(1, 2)
        assertEquals("Gong", channels.getSelectedNotificationSoundName(1, 2))
        assertEquals(gong, manager.getNotificationChannel(channels.getNotificationChannel(1, 2)).sound)
        channels.resetNotificationSound(1)
        assertEquals(channels.defaultNotificationSoundName, channels.getSelectedNotificationSoundName(1, 2))
        assertEquals(channels.defaultNotificationSoundURI, manager.getNotificationChannel(channels.getNotificationChannel(1, 2)).sound)
    }
}
