/*
 * Checks that the user's availability follows geofences, from drawing the area on the creation
 * screen to the switch that an enter or exit transition causes. Before each test the user logs in
 * against a server of its own, and afterwards every opened screen is closed and that server stops.
 * A transition comes as a broadcast from GeofenceEvents.deliver. Idling the main looper lets the
 * receiver enqueue GeofenceAvailabilityChangeWorker, and runEnqueued then runs that work and
 * returns its states. Only after that do the assertions read the availability map the server
 * holds.
 */
package com.obrato.app.availability

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.location.Geofence
import com.obrato.app.R
import com.obrato.app.availability.AvailabilityFixture.app
import com.obrato.app.availability.AvailabilityFixture.emil
import com.obrato.app.availability.AvailabilityFixture.runEnqueued
import com.obrato.app.awaitOnMain
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.GeofenceAvailabilityManagement
import com.obrato.app.services.GeofenceTransition
import com.obrato.app.services.Organization
import com.obrato.app.services.OrganizationLocation
import com.obrato.app.services.geofence.availability.GeofenceAvailabilityBroadcastReceiver
import com.obrato.app.services.geofence.availability.GeofenceAvailabilityChangeWorker
import com.obrato.app.ui.availability.AvailabilityChangeGeofenceCreationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 18: availability by geofence, from creating the area to the switch on enter / exit. */
@RunWith(RobolectricTestRunner::class)
class GeofenceAvailabilityTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The getter builds a new GeofenceAvailabilityManagement on each access, so every read asks
     * the app's storage at that moment.
     */
    private val geofences get() = GeofenceAvailabilityManagement(app)
    /**
     * Id 2 is the key that the saved geofence, the fence request id "2" and the availability map
     * entry share in the assertions below.
     */
    private val drk = Organization(2, "DRK Beispielort", "active", OrganizationLocation("", 0.0, 0.0))

    @Before fun setUp() = AvailabilityFixture.loginAsEmil()
    @After fun tearDown() = AvailabilityFixture.finish()

    /**
     * Exact text match, true as soon as one node carries the text, and meant to be polled inside
     * awaitOnMain.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun areaFoundByAddressSwitchesAvailabilityAndIsDeleted() {
        // Installs the camera update factory before the creation screen opens, because the screen
        // loads a map.
        GeofenceEvents.initializeMaps()
        // Opened for DRK as the availability tab's button and the geofence list open it.
        val screen = Intent(app, AvailabilityChangeGeofenceCreationActivity::class.java).putExtra("organization", drk)
        // Launching through the fixture registers the scenario for teardown; onActivity runs
        // before launch returns, so the lateinit is set when it is returned.
        fun open(): AvailabilityChangeGeofenceCreationActivity {
            lateinit var activity: AvailabilityChangeGeofenceCreationActivity
            AvailabilityFixture.launch<AvailabilityChangeGeofenceCreationActivity>(screen).onActivity { activity = it }
            return activity
        }
        // A var because the second opening replaces it, and the delete step must wait on the new
        // instance.
        var creation = open()
        // Matching the label together with a set-text action picks the editable field rather than
        // another node with the same text.
        compose.onNode(hasText(app.getString(R.string.availability_change_geofence_creation_address)) and hasSetTextAction())
            .performTextInput("Sportplatz 7")
        // The suggestion appears only after the typed text has been looked up, so the test waits
        // for it before clicking.
        awaitOnMain { shown("Am Sportplatz 7, 12346 Beispielort") }
        compose.onNodeWithText("Am Sportplatz 7, 12346 Beispielort").performClick()
        // Both coordinates must be shown before saving, because these are the values checked on
        // the stored geofence.
        awaitOnMain { shown("52.4009") && shown("13.0591") }

        // Save: available when leaving the area; the fences are registered with the host.
        compose.onNodeWithText(app.getString(R.string.availability_change_geofence_creation_on_exit), ignoreCase = true).performScrollTo().performClick()
        // Scrolled into view first, as the create button can lie below the visible part of the
        // form.
        compose.onNodeWithText(app.getString(R.string.availability_creation_create)).performScrollTo().performClick()
        // Saving ends by finishing the screen, so waiting for isFinishing makes the stored
        // geofence readable below.
        awaitOnMain { creation.isFinishing }
        val saved = geofences.getGeofence(drk.id)!!
        // Compared as floats: 52.4009f and 13.0591f from the picked address, and a radius of 1000
        // even though the test typed no radius.
        assertEquals(listOf(52.4009f, 13.0591f, 1000f), listOf(saved.latitude, saved.longitude, saved.radius))
        assertEquals(GeofenceTransition.EXITED, saved.switchToAvailableOn)
        // The registration is unique work that stays ENQUEUED, since the test WorkManager holds it
        // until its constraints are marked met.
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("GeofenceAvailabilityCreationWorker").get().single().state)

        // The host reports entering the area: Emil becomes unavailable in DRK.
        GeofenceEvents.deliver(GeofenceAvailabilityBroadcastReceiver::class.java, Geofence.GEOFENCE_TRANSITION_ENTER, "2")
        // Runs the receiver's onReceive, which enqueues the change work; without this runEnqueued
        // would find nothing to run.
        shadowOf(Looper.getMainLooper()).idle()
        // One fence id was delivered, so exactly one worker runs.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), runEnqueued(GeofenceAvailabilityChangeWorker::class.java))
        // The area switches to available on exit, so entering sets organization 2 to unavailable.
        assertEquals(false, emil.availability[2])

        // Opened again, the screen deletes it.
        creation = open()
        // Opened again for the same organization, the screen offers deletion of the saved area.
        compose.onNodeWithText(app.getString(R.string.availability_change_geofence_creation_delete)).performScrollTo().performClick()
        awaitOnMain { creation.isFinishing }
        // After deletion nothing is stored for id 2.
        assertNull(geofences.getGeofence(drk.id))
    }

    @Test
    fun enterAndExitAreMappedToTheAvailabilitySent() {
        // Id 0 stands for all organizations (the map key 0) and switches to available on entering.
        geofences.addOrUpdateGeofence(AvailabilityGeofence(0, "", 52.4f, 13.06f, 500f, GeofenceTransition.ENTERED))
        // Organization 2 has the opposite rule, available on exiting, so one transition drives the
        // two keys apart.
        geofences.addOrUpdateGeofence(AvailabilityGeofence(2, drk.name, 52.4f, 13.06f, 500f, GeofenceTransition.EXITED))
        val worker = GeofenceAvailabilityChangeWorker::class.java
        val receiver = GeofenceAvailabilityBroadcastReceiver::class.java

        // One broadcast carries both ids and gives one worker per id.
        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_ENTER, "0", "2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), runEnqueued(worker))
        // On enter, key 0 (ENTERED rule) becomes true and key 2 (EXITED rule) becomes false.
        assertEquals(mapOf(0 to true, 2 to false), emil.availability)

        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_EXIT, "0", "2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), runEnqueued(worker))
        // On exit both values flip: key 0 becomes false and key 2 becomes true.
        assertEquals(mapOf(0 to false, 2 to true), emil.availability)

        // Dwelling, and a geofence of an organization without an area, change nothing.
        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_DWELL, "2")
        // Id 3 has no stored geofence.
        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_ENTER, "3")
        shadowOf(Looper.getMainLooper()).idle()
        // Both the dwell and the unknown id end as FAILED, so the list holds two FAILED states in
        // either order.
        assertEquals(listOf(WorkInfo.State.FAILED, WorkInfo.State.FAILED), runEnqueued(worker))
        // Still the values from the exit step, so failed work wrote nothing.
        assertEquals(mapOf(0 to false, 2 to true), emil.availability)
    }
}
