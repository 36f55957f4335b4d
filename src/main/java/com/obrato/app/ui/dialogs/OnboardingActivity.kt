/*
 * Runs the onboarding screen as a Compose layout and records its completion in the default shared
 * preferences. The companion's checkAndShow reads that flag and starts the activity only while it
 * is unset, while show and showAtPage launch it unconditionally, the latter passing a start page
 * through the intent. Both the skip and finish callbacks set the flag and close the activity; only
 * finish also starts the geofence creation worker.
 */
package com.obrato.app.ui.dialogs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.obrato.app.services.GeofenceOrganizationManagement
import com.obrato.app.ui.geofences.GeofenceOrganizationViewModel
import com.obrato.app.ui.geofences.GeofenceOrganizationViewModelFactory

class OnboardingActivity : AppCompatActivity() {
    /**
     * Built on first access through the factory with the application context, which outlives this
     * activity.
     */
    private val geofenceViewModel: GeofenceOrganizationViewModel by lazy {
        ViewModelProvider(
            this,
            GeofenceOrganizationViewModelFactory(applicationContext)
        ).get(GeofenceOrganizationViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // The start page is null when the intent has no extras, as when launched from show,
            // and 0 when extras exist without the key; both callbacks save the completed flag with
            // apply, which writes to disk in the background.
            OnboardingActivityLayout(intent.extras?.getInt(OPEN_AT_PAGE), geofenceViewModel,
                                     onSkipClicked = {
                                         PreferenceManager.getDefaultSharedPreferences(applicationContext)
                                             .edit()?.putBoolean(
                                                 SP_ONBOARDING_COMPLETED, true)?.apply()
                                         this.finish()
                                     },
                                     onFinishClicked = {
                                         PreferenceManager.getDefaultSharedPreferences(applicationContext)
                                             .edit()?.putBoolean(
                                                 SP_ONBOARDING_COMPLETED, true)?.apply()
                                         GeofenceOrganizationManagement(applicationContext).runGeofenceCreationWorker()
                                         this.finish()
                                     })
        }
    }

    companion object {
        private const val OPEN_AT_PAGE = "open_at_page"

        private const val SP_ONBOARDING_COMPLETED = "onboarding_completed"

        fun checkAndShow(context: Context) {
            if (PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(SP_ONBOARDING_COMPLETED, false)
            ) {
                return
            }

            show(context)
        }

        fun show(context: Context) {
            val intent = Intent(context, OnboardingActivity::class.java)
            // Required because callers may pass a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        fun showAtPage(context: Context, page: Int) {
            val intent = Intent(context, OnboardingActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(OPEN_AT_PAGE, page)
            context.startActivity(intent)
        }
    }
}
