package com.obrato.app.availability

import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.android.gms.location.Geofence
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
import com.obrato.app.ui.availability.AvailabilityChangeGeofenceCreationViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 18: availability by geofence, from creating the area to the switch on enter / exit. */
@RunWith(RobolectricTestRunner::class)
class GeofenceAvailabilityTest {
    private val geofences get() = GeofenceAvailabilityManagement(app)
    private val drk = Organization(2, "DRK Beispielort", "active", OrganizationLocation("", 0.0, 0.0))

    @Before fun setUp() = AvailabilityFixture.loginAsEmil()
    @After fun tearDown() = AvailabilityFixture.finish()

    /**
     * The creation screen's map cannot run here (the Maps SDK needs Play Services), so this drives
     * the screen's view models as its fields and buttons do: address search, then save / delete.
     */
    @Test
    fun areaFoundByAddressSwitchesAvailabilityAndIsDeleted() {
        val creation = AvailabilityChangeGeofenceCreationViewModel(app)
        val geofenceViewModel = GeofenceAvailabilityViewModel(app)
        creation.getAddressPredictions("Sportplatz 7")
        awaitOnMain { creation.addressPredictions.value == listOf("Am Sportplatz 7, 12346 Beispielort") }
        creation.selectAddressPrediction("Am Sportplatz 7, 12346 Beispielort")
        awaitOnMain { creation.selectedAddress.value != null }
        val place = creation.selectedAddress.value!!
        assertEquals(52.4009 to 13.0591, place.latitude to place.longitude)

        // Save: available when leaving the area; the fences are registered with the host.
        geofenceViewModel.addOrUpdateGeofence(AvailabilityGeofence(drk.id, drk.name, place.latitude.toFloat(), place.longitude.toFloat(), 1000f, GeofenceTransition.EXITED))
        assertEquals(WorkInfo.State.ENQUEUED, WorkManager.getInstance(app).getWorkInfosForUniqueWork("GeofenceAvailabilityCreationWorker").get().single().state)

        // The host reports entering the area: Emil becomes unavailable in DRK.
        GeofenceEvents.deliver(GeofenceAvailabilityBroadcastReceiver::class.java, Geofence.GEOFENCE_TRANSITION_ENTER, "2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), runEnqueued(GeofenceAvailabilityChangeWorker::class.java))
        assertEquals(false, emil.availability[2])

        geofenceViewModel.removeGeofence(drk.id)
        assertNull(geofences.getGeofence(drk.id))
    }

    @Test
    fun enterAndExitAreMappedToTheAvailabilitySent() {
        geofences.addOrUpdateGeofence(AvailabilityGeofence(0, "", 52.4f, 13.06f, 500f, GeofenceTransition.ENTERED))
        geofences.addOrUpdateGeofence(AvailabilityGeofence(2, drk.name, 52.4f, 13.06f, 500f, GeofenceTransition.EXITED))
        val worker = GeofenceAvailabilityChangeWorker::class.java
        val receiver = GeofenceAvailabilityBroadcastReceiver::class.java

        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_ENTER, "0", "2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), runEnqueued(worker))
        assertEquals(mapOf(0 to true, 2 to false), emil.availability)

        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_EXIT, "0", "2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED, WorkInfo.State.SUCCEEDED), runEnqueued(worker))
        assertEquals(mapOf(0 to false, 2 to true), emil.availability)

        // Dwelling, and a geofence of an organization without an area, change nothing.
        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_DWELL, "2")
        GeofenceEvents.deliver(receiver, Geofence.GEOFENCE_TRANSITION_ENTER, "3")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(WorkInfo.State.FAILED, WorkInfo.State.FAILED), runEnqueued(worker))
        assertEquals(mapOf(0 to false, 2 to true), emil.availability)
    }
}
