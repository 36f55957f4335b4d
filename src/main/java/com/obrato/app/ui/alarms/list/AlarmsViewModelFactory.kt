/*
 * Lets AlarmsViewModel receive a Context, which the default factory cannot pass. Requests for any
 * unrelated class are rejected.
 */
package com.obrato.app.ui.alarms.list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AlarmsViewModelFactory(private val context: Context): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (!modelClass.isAssignableFrom(AlarmsViewModel::class.java)) {
            throw IllegalArgumentException("unable to construct view model")
        }
        // The cast holds because the check above ensures T is AlarmsViewModel or a supertype of
        // it.
        @Suppress("UNCHECKED_CAST")
        return AlarmsViewModel(context) as T
    }
}
