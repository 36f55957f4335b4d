/*
 * Checks organization geofences: the settings screen turns them on for organization 2, and the
 * worker then reports transitions of the server's geofence 3 for the user. Setup logs in, grants
 * fine and background location, and stores this device as the main device. A delivered enter
 * transition goes through GeofenceOrganizationBroadcastReceiver to
 * GeofenceOrganizationChangeWorker, which runEnqueued executes. Turning the organization off
 * enqueues an exit report by itself.
 */
package com.obrato.app.availability

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import androidx.work.WorkInfo
import com.google.android.gms.location.Geofence
import com.obrato.app.availability.AvailabilityFixture.app
import com.obrato.app.availability.AvailabilityFixture.backend
import com.obrato.app.availability.AvailabilityFixture.emil
import com.obrato.app.availability.AvailabilityFixture.runEnqueued
import com.obrato.app.awaitOnMain
import com.obrato.app.services.GeofenceOrganizationManagement
import com.obrato.app.services.geofence.organization.GeofenceOrganizationBroadcastReceiver
import com.obrato.app.services.geofence.organization.GeofenceOrganizationChangeWorker
import com.obrato.app.ui.geofences.GeofenceOrganizationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 19: organization geofences, enabled on their screen, enter / exit reported to the server. */
@RunWith(RobolectricTestRunner::class)
class OrganizationGeofencesTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Looked up on each access, so every assertion sees the statuses the last worker run wrote;
     * first throws if the server has no geofence 3.
     */
    private val rettungswache get() = backend.st.geofences.first { it.id == 3 }

    @Before fun setUp() {
        // Logging in comes first: mainDeviceID is copied from the deviceID preference, which falls
        // back to 0 when unset.
        AvailabilityFixture.loginAsEmil()
        // The device's part: location permissions granted, and this is Emil's main device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // commit writes at once, so the value is stored before the screen or a worker reads it.
        prefs.edit().putInt("mainDeviceID", prefs.getInt("deviceID", 0)).commit()
    }

    @After fun tearDown() = AvailabilityFixture.finish()

    @Test
    fun enabledForOneOrganizationReportsEnterAndOnDisablingExit() {
        // Launched through the fixture so teardown closes it.
        AvailabilityFixture.launch<GeofenceOrganizationActivity>(Intent(app, GeofenceOrganizationActivity::class.java))
        // The geofence name comes from the server, so its row shows that the list has loaded and
        // the switches exist.
        awaitOnMain { compose.onAllNodes(hasText("Rettungswache")).fetchSemanticsNodes().isNotEmpty() }
        // Switches in screen order: use geofences, all organizations, then one per organization.
        val switches = compose.onAllNodes(isToggleable())
        // Index 1, the switch for all organizations, stays untouched.
        switches[0].performClick()
        // The first per-organization switch, the one for organization 2.
        switches[2].performClick()
        // Enabled for organization 2 only.
        assertTrue(GeofenceOrganizationManagement(app).geofencesEnabledInOrganization(2))

        // Request id "3" matches the server geofence read by rettungswache.
        GeofenceEvents.deliver(GeofenceOrganizationBroadcastReceiver::class.java, Geofence.GEOFENCE_TRANSITION_ENTER, "3")
        shadowOf(Looper.getMainLooper()).idle()
        // One fence gives one run, which must succeed before the status is read.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), runEnqueued(GeofenceOrganizationChangeWorker::class.java))
        // Statuses are kept per user id on the server geofence.
        assertEquals("entered", rettungswache.statuses[emil.id]?.status)

        // Turning the organization off reports leaving its geofences.
        switches[2].performClick()
        // No transition is delivered here: the work that runs is the work the switch enqueued.
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), runEnqueued(GeofenceOrganizationChangeWorker::class.java))
        assertEquals("exited", rettungswache.statuses[emil.id]?.status)

        // Enabled twice, one disabling is enough.
        with(GeofenceOrganizationManagement(app)) {
            // Enabling an organization that is already enabled is not counted.
            setGeofencesEnabledInOrganization(2, true)
            setGeofencesEnabledInOrganization(2, true)
            // A single disable undoes both enables.
            setGeofencesEnabledInOrganization(2, false)
            assertFalse(geofencesEnabledInOrganization(2))
        }
    }
}
