/*
 * Builds SettingsViewModel with the given context and rejects any other requested class by
 * throwing IllegalArgumentException.
 */
package com.obrato.app.ui.overview

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SettingsViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		// Any class SettingsViewModel is assignable to is accepted.
		if (modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
			@Suppress("UNCHECKED_CAST")
			return SettingsViewModel(context) as T
		}
		throw IllegalArgumentException("unable to construct view model")
	}
}
