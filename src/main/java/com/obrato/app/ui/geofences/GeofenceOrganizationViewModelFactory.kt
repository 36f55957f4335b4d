/*
 * Builds GeofenceOrganizationViewModel from the stored context for ViewModelProvider, and throws
 * IllegalArgumentException when asked for any class it cannot assign to it.
 */
package com.obrato.app.ui.geofences

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class GeofenceOrganizationViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(GeofenceOrganizationViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return GeofenceOrganizationViewModel(context) as T
        }
        throw IllegalArgumentException("unable to construct view model")
    }
}
