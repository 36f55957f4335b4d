/*
 * Hosts the appointment lists as Compose content, handing the view model's upcoming and completed
 * appointments plus the stored user ID to AppointmentFragmentLayout.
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
import com.obrato.app.ui.appointments.list.AppointmentsViewModel
import com.obrato.app.ui.appointments.list.AppointmentsViewModelFactory

class AppointmentsFragment : Fragment() {
	private val viewModel: AppointmentsViewModel by lazy {
		// The view model is built lazily, once the fragment is attached, and kept in the
		// activity's store, so fragments of the same activity share one instance.
		ViewModelProvider(requireActivity().viewModelStore, AppointmentsViewModelFactory(requireContext())).get(AppointmentsViewModel::class.java)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
		// The ID defaults to 0 when the preference is absent.
		val userID: Int = sharedPreferences.getInt("userID", 0)
		return ComposeView(requireContext()).apply {
			setContent {
				AppointmentFragmentLayout(viewModel.upcomingAppointments, viewModel.completedAppointments, userID)
			}
		}
	}
}
