/*
 * Hosts the alarm lists as Compose content, passing the view model's own-alarm and all-alarm data
 * and the stored user ID to AlarmsFragmentLayout.
 */
package com.obrato.app.ui.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.obrato.app.ui.alarms.list.AlarmsViewModel
import com.obrato.app.ui.alarms.list.AlarmsViewModelFactory

class AlarmsFragment : Fragment() {
	/**
	 * The view model is created lazily so requireActivity runs only after the fragment is
	 * attached, and it is scoped to the activity's store so other fragments there share it.
	 */
	private val viewModel: AlarmsViewModel by lazy {
		ViewModelProvider(requireActivity().viewModelStore, AlarmsViewModelFactory(requireContext())).get(AlarmsViewModel::class.java)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
		// The value is 0 when no user ID was ever stored.
		val userID: Int = sharedPreferences.getInt("userID", 0)

		return ComposeView(requireContext()).apply {
			setContent {
				AlarmsFragmentLayout(viewModel.myAlarms, viewModel.allAlarms, userID)
			}
		}
	}
}
