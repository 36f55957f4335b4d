/*
 * Hosts a Compose screen for creating, editing or deleting one organization's availability
 * geofence. The organization comes from the launching intent, and any geofence already stored for
 * it is looked up before the layout is built. If location permission is held, the last known
 * position is posted into the creation view model. Save and delete both go through
 * GeofenceAvailabilityViewModel, then send an "updateAvailability" broadcast limited to this app's
 * package, show a toast and close the activity.
 */
package com.obrato.app.ui.availability

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.location.LocationServices
import com.obrato.app.R
import com.obrato.app.services.AvailabilityGeofence
import com.obrato.app.services.Organization
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModelFactory

class AvailabilityChangeGeofenceCreationActivity : AppCompatActivity() {

    /**
     * Built lazily on first access, so it is created inside onCreate; the factory gets the
     * application context rather than the activity.
     */
    private val viewModel: AvailabilityChangeGeofenceCreationViewModel by lazy {
        val factory = AvailabilityChangeGeofenceCreationViewModelFactory(applicationContext)
        ViewModelProvider(this, factory)[AvailabilityChangeGeofenceCreationViewModel::class.java]
    }

    private val geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel by lazy {
        val factory = GeofenceAvailabilityViewModelFactory(applicationContext)
        ViewModelProvider(this, factory)[GeofenceAvailabilityViewModel::class.java]
    }


    /**
     * The lint check cannot see that the branch below runs only when coarse or fine location is
     * granted.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // The last location can be null when no fix is cached; that null is posted unchanged.
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    this.viewModel.currentLocation.postValue(location)
                }
        }

        // From API 33 the typed getParcelable is used; on older versions a non-Organization value
        // is turned into null by the safe cast.
        val organization: Organization? = intent.extras?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("organization", Organization::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<Parcelable>("organization") as? Organization
            }
        }


        // Without an organization the lookup falls back to id 0.
        val existingGeofence = this.geofenceAvailabilityViewModel.getGeofence(organization?.id ?: 0)


        setContent {
            AvailabilityChangeGeofenceCreationActivityLayout(
                viewModel,
                geofenceAvailabilityViewModel,
                organization,
                existingGeofence,
                onSave = { geofence ->
                    this.save(geofence)
                },
                onDelete = { organizationID ->
                    this.delete(organizationID)
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checked on every resume because permissions may have changed while the activity was
        // paused.
        this.geofenceAvailabilityViewModel.refreshHasPermissions()
        this.geofenceAvailabilityViewModel.refreshIsMainDevice()
    }

    private fun save(geofence: AvailabilityGeofence) {
        this.geofenceAvailabilityViewModel.addOrUpdateGeofence(geofence)

        val intent = Intent("updateAvailability")
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(applicationContext.packageName)
        sendBroadcast(intent)

        // The toast uses the application context, so it stays visible after finish() closes the
        // activity.
        Toast.makeText(applicationContext, R.string.availability_change_geofence_saved, Toast.LENGTH_LONG).show()
        finish()
    }

    private fun delete(organizationID: Int) {
        this.geofenceAvailabilityViewModel.removeGeofence(organizationID)

        val intent = Intent("updateAvailability")
        intent.setPackage(applicationContext.packageName)
        sendBroadcast(intent)

        Toast.makeText(applicationContext, R.string.availability_change_geofence_deleted, Toast.LENGTH_LONG).show()
        finish()
    }
}
