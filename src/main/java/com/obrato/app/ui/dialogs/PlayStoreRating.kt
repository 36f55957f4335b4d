/*
 * Asks the user to rate the app in the store, gated by two preference values. checkAndShow returns
 * early once the done flag is set or fewer than three alarms have been received, and otherwise
 * shows the dialog. Yes opens the store page and then sets the flag, never sets it at once, and
 * later only logs an event, so the dialog can appear again on a later check.
 */
package com.obrato.app.ui.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.obrato.app.R

class PlayStoreRating : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).setTitle(R.string.rating_title)
            .setMessage(R.string.rating_message)
            .setPositiveButton(R.string.rating_yes) { _, _ ->
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=${activity?.packageName}")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // If no app handles the market link, the handler stops here, so the flag stays
                    // unset and no event is logged.
                    return@setPositiveButton
                }
                context?.let {
                    PreferenceManager.getDefaultSharedPreferences(it).edit()
                        ?.putBoolean(SP_RATING_DONE, true)?.apply()
                }
                FirebaseAnalytics.getInstance(requireContext()).logEvent("rating_yes", null)
                dismiss()
            }.setNeutralButton(R.string.rating_later) { _, _ ->
                FirebaseAnalytics.getInstance(requireContext()).logEvent("rating_later", null)
                dismiss()
            }.setNegativeButton(R.string.rating_never) { _, _ ->
                context?.let {
                    PreferenceManager.getDefaultSharedPreferences(it).edit()
                        ?.putBoolean(SP_RATING_DONE, true)?.apply()
                }
                FirebaseAnalytics.getInstance(requireContext()).logEvent("rating_no", null)
                dismiss()
            }.create()
    }

    companion object {
        private const val SP_RATING_DONE = "ratingDone"
        fun checkAndShow(context: Context, fragmentManager: FragmentManager) {
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(SP_RATING_DONE, false)
            ) {
                return
            }

            // For example, a count of 2 returns here, while a count of 3 goes on to show the
            // dialog.
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("alarmsReceived", 0) < 3
            ) {
                return
            }

            // show can throw IllegalStateException, such as when the fragment manager has already
            // saved its state; the error is only logged.
            try {
                PlayStoreRating().show(fragmentManager, "rating")
            } catch (e: IllegalStateException) {
                Log.e("GACOM", "opening play store dialog: $e")
            }
        }
    }
}
