/*
 * Hosts the organization geofence Compose screen around a view model that the factory builds with
 * the application context.
 */
package com.obrato.app.ui.geofences

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

class GeofenceOrganizationActivity : AppCompatActivity() {
    private val viewModel: GeofenceOrganizationViewModel by lazy {
        ViewModelProvider(
            this,
            GeofenceOrganizationViewModelFactory(applicationContext)
        ).get(GeofenceOrganizationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent { GeofenceOrganizationActivityLayout(viewModel) }
    }

    /**
     * Rechecks permissions and main-device status on every resume, so changes made while the
     * screen was in the background show up on return.
     */
    override fun onResume() {
        super.onResume()

        viewModel.refreshHasPermissions()
        viewModel.refreshIsMainDevice()
    }
}
