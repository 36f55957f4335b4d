/*
 * Hosts the availability geofence Compose screen around a view model built lazily by its factory
 * with the application context.
 */
package com.obrato.app.ui.geofences

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

class GeofenceAvailabilityActivity : AppCompatActivity() {
    private val viewModel: GeofenceAvailabilityViewModel by lazy {
        ViewModelProvider(
            this,
            GeofenceAvailabilityViewModelFactory(applicationContext)
        )[GeofenceAvailabilityViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent { GeofenceAvailabilityActivityLayout(viewModel) }
    }

    /**
     * Rechecks permissions and main-device status on each resume, so changes made while the screen
     * was in the background show up on return.
     */
    override fun onResume() {
        super.onResume()

        viewModel.refreshHasPermissions()
        viewModel.refreshIsMainDevice()
    }
}
