/*
 * Builds the geofence-creation view model with the Context its network client needs, and refuses
 * any other requested class with an IllegalArgumentException.
 */
package com.obrato.app.ui.availability

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AvailabilityChangeGeofenceCreationViewModelFactory(private val context: Context)
    : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AvailabilityChangeGeofenceCreationViewModel::class.java)) {
            // The cast holds because the class check above passed.
            @Suppress("UNCHECKED_CAST")
            return AvailabilityChangeGeofenceCreationViewModel(context) as T
        }
        throw IllegalArgumentException("unable to construct view model")
    }
}
