/*
 * Lets ViewModelProvider build the availability view model with a context; isAssignableFrom also
 * accepts a request for any supertype, and any other class throws IllegalArgumentException.
 */
package com.obrato.app.ui.geofences

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GeofenceAvailabilityViewModelFactory(private val context: Context) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GeofenceAvailabilityViewModel::class.java)) {
            return GeofenceAvailabilityViewModel(context) as T
        }
        throw IllegalArgumentException("unable to construct view model")
    }
}
