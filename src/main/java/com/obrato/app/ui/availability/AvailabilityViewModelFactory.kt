/*
 * Supplies ViewModelProvider with an AvailabilityViewModel built from the given Context, and
 * rejects requests for any other class.
 */
package com.obrato.app.ui.availability

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AvailabilityViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    // This also matches when a supertype of AvailabilityViewModel is requested, since the check
    // runs from the requested class.
    if (modelClass.isAssignableFrom(AvailabilityViewModel::class.java)) {
      @Suppress("UNCHECKED_CAST")
      return AvailabilityViewModel(context) as T
    }
    throw IllegalArgumentException("unable to construct view model")
  }
}
