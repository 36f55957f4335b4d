package com.obrato.app.ui.appointments.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds AppointmentsViewModel with the given Context, which the default ViewModelProvider cannot
 * pass to its constructor. Asking for any class that is neither AppointmentsViewModel nor one of
 * its supertypes throws IllegalArgumentException.
 */
class AppointmentsViewModelFactory(private val context: Context): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AppointmentsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return AppointmentsViewModel(context) as T
        }
        throw IllegalArgumentException("unable to construct view model")
    }
}
