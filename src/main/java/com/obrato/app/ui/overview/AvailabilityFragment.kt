/*
 * Shows the availability overview as a Compose screen and lets the user delete recurring or
 * scheduled availability changes after a confirmation dialog. The fragment takes two
 * activity-scoped view models and passes them, with two delete callbacks, to
 * AvailabilityFragmentLayout. Each callback opens a dialog. On confirmation a coroutine on the IO
 * dispatcher calls the matching Retrofit service, then switches to the main thread to send an
 * in-package broadcast and show a Snackbar. onResume refreshes the geofence view model's
 * permission and main-device state whenever the fragment resumes.
 */
package com.obrato.app.ui.overview

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.obrato.app.R
import com.obrato.app.services.AvailabilityServiceRecurring
import com.obrato.app.services.AvailabilityServiceScheduled
import com.obrato.app.services.RecurringAvailabilityChange
import com.obrato.app.services.ScheduledAvailabilityChange
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleNetworkError
import com.obrato.app.ui.availability.AvailabilityViewModel
import com.obrato.app.ui.availability.AvailabilityViewModelFactory
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModel
import com.obrato.app.ui.geofences.GeofenceAvailabilityViewModelFactory
import java.io.IOException
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AvailabilityFragment : Fragment() {
    // Scoped to the activity
    private val viewModel: AvailabilityViewModel by lazy {
        // The view model is built lazily, so the first access must happen while the fragment is
        // attached, because requireActivity and requireContext throw IllegalStateException
        // otherwise.
        ViewModelProvider(requireActivity().viewModelStore, AvailabilityViewModelFactory(requireContext())).get(AvailabilityViewModel::class.java)
    }

    // Scoped to the activity
    private val geofenceAvailabilityViewModel: GeofenceAvailabilityViewModel by lazy {
        ViewModelProvider(requireActivity().viewModelStore, GeofenceAvailabilityViewModelFactory(requireContext())).get(GeofenceAvailabilityViewModel::class.java)
    }

    /**
     * Each service is created on first use from getRetrofit(requireContext()), so it too must
     * first be touched while attached.
     */
    private val recurringAvailabilityService: AvailabilityServiceRecurring by lazy {
        getRetrofit(requireContext()).create(AvailabilityServiceRecurring::class.java)
    }
    private val scheduledAvailabilityService: AvailabilityServiceScheduled by lazy {
        getRetrofit(requireContext()).create(AvailabilityServiceScheduled::class.java)
    }

    /**
     * The two lambdas route the layout's delete actions back into this fragment, which owns the
     * dialogs and the network calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            this.setContent {
                AvailabilityFragmentLayout(
                    viewModel,
                    geofenceAvailabilityViewModel,
                    { availabilityChange -> deleteRecurringAvailabilityChange(availabilityChange) },
                    { availabilityChange -> deleteScheduledAvailabilityChange(availabilityChange) },
                )
            }
        }
    }

    /**
     * These calls run on every resume, not only the first, so the layout gets fresh permission and
     * main-device values after the user comes back to the screen.
     */
    override fun onResume() {
        super.onResume()
        geofenceAvailabilityViewModel.refreshHasPermissions()
        geofenceAvailabilityViewModel.refreshIsMainDevice()
    }

    /**
     * The dialog message shows the next change date as day.month.year, hour:minute in 24-hour
     * form, in the device's default zone and locale. Nothing is deleted until the positive button
     * is pressed, and the cancel button only closes the dialog.
     */
    private fun deleteRecurringAvailabilityChange(availabilityChange: RecurringAvailabilityChange) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.availability_delete_title)
            .setMessage(
                getString(
                    R.string.availability_delete_text,
                    DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
                        .withLocale(Locale.getDefault())
                        .withZone(ZoneId.systemDefault())
                        .format(availabilityChange.nextChangeDate()),
                )
            )
            .setPositiveButton(R.string.yes) { _, _ ->
                CoroutineScope(Dispatchers.IO).launch {
                    // The try expression yields the service response. On an IOException the
                    // network error is shown on the main thread, and return@launch ends the
                    // coroutine so result is never read. Other exception types are not caught
                    // here.
                    val result = try {
                        // The change must carry a non-null id. A null id throws
                        // NullPointerException, which this catch does not handle.
                        recurringAvailabilityService.deleteRecurringAvailabilityChange(availabilityChange.id!!)
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            handleNetworkError(activity?.contentView, null)
                        }
                        return@launch
                    }

                    // The Snackbar and broadcast work is done on the main thread. isSuccessful is
                    // true only for HTTP status codes 200 to 299, and any other status takes the
                    // error branch.
                    withContext(Dispatchers.Main) {
                        if (result.isSuccessful) {
                            // Restricting the intent to this app's package means only receivers
                            // inside the app that listen for this action get the update signal.
                            activity?.sendBroadcast(Intent("updateRecurringAvailabilityChanges").setPackage(activity?.packageName))
                            // If the fragment has lost its activity by the time the response
                            // arrives, activity is null and no Snackbar is shown. The broadcast
                            // above is also skipped in that case.
                            activity?.contentView?.let {
                                Snackbar.make(
                                    it,
                                    R.string.availability_delete_success,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            activity?.contentView?.let {
                                Snackbar.make(
                                    it,
                                    R.string.availability_delete_error,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
            .setNeutralButton(R.string.dialog_cancel) { _, _ -> }
            .create()
            .show()
    }

    /**
     * Same flow as the recurring case, except that the message formats changeTime directly, the id
     * is passed without a null check, and a different broadcast action is sent.
     */
    private fun deleteScheduledAvailabilityChange(availabilityChange: ScheduledAvailabilityChange) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.availability_delete_title)
            .setMessage(
                getString(
                    R.string.availability_delete_text,
                    DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm")
                        .withLocale(Locale.getDefault())
                        .withZone(ZoneId.systemDefault())
                        .format(availabilityChange.changeTime),
                )
            )
            .setPositiveButton(R.string.yes) { _, _ ->
                CoroutineScope(Dispatchers.IO).launch {
                    val result = try {
                        scheduledAvailabilityService.deleteScheduledAvailabilityChange(availabilityChange.id)
                    } catch (e: IOException) {
                        withContext(Dispatchers.Main) {
                            handleNetworkError(activity?.contentView, null)
                        }
                        return@launch
                    }

                    withContext(Dispatchers.Main) {
                        if (result.isSuccessful) {
                            // A separate action string lets scheduled-list receivers react without
                            // triggering recurring-list receivers.
                            activity?.sendBroadcast(Intent("updateScheduledAvailabilityChanges").setPackage(activity?.packageName))
                            activity?.contentView?.let {
                                Snackbar.make(
                                    it,
                                    R.string.availability_delete_success,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            activity?.contentView?.let {
                                Snackbar.make(
                                    it,
                                    R.string.availability_delete_error,
                                    Snackbar.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
                }
            }
            .setNeutralButton(R.string.dialog_cancel) { _, _ -> }
            .create()
            .show()
    }
}
