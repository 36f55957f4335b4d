/*
 * The main screen after login, which hosts one bottom-navigation fragment at a time in the
 * overview container and shows the signed-in user's avatar and availability in the toolbar.
 * onCreate must inflate the binding before any view is touched. It then picks the first fragment,
 * attaches the tab listener and a receiver that sends the user back to login on a "finishOverview"
 * broadcast, and starts background requests for the user, the device push token and the main
 * device. switchFragment and onResume share currentFragment, so that resuming logs a Firebase
 * screen view for whichever tab is showing. The receiver registered in onCreate is removed in
 * onDestroy.
 */
package com.obrato.app.ui.overview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import com.google.gson.Gson
import com.obrato.app.R
import com.obrato.app.databinding.ActivityOverviewBinding
import com.obrato.app.services.Device
import com.obrato.app.services.DeviceService
import com.obrato.app.services.GeofenceAvailabilityManagement
import com.obrato.app.services.GeofenceOrganizationManagement
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.User
import com.obrato.app.services.UserService
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.startXMPPService
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.dialogs.OnboardingActivity
import com.obrato.app.ui.dialogs.PlayStoreRating
import com.obrato.app.ui.login.LoginActivity
import com.obrato.app.ui.webview.GAWebView
import com.obrato.app.ui.webview.WebViewUrls
import com.squareup.picasso.Picasso
import java.io.IOException
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class OverviewActivity : AppCompatActivity() {
    /**
     * Set only on a fresh start or by switchFragment, so after the activity is recreated it stays
     * null until a tab is picked, and onResume logs nothing meanwhile.
     */
    private var currentFragment: Fragment? = null
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Assigned first thing in onCreate; reading it earlier, including through
     * connectionProgressBar, throws because it is lateinit.
     */
    internal lateinit var binding: ActivityOverviewBinding

    /**
     * Only reads the counter and never changes it; for example a count of 4 keeps the stars and 5
     * hides them, and once they are GONE the preference is no longer read.
     */
    override fun onPostResume() {
        if (binding.toolbar.userAvatar.stars.visibility != View.GONE) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            if (sharedPref.getInt("webviewSettingsOpenedCount", 0) >= 5) {
                // once the settings were opened 5 times, stop showing the icon
                binding.toolbar.userAvatar.stars.visibility = View.GONE
            }
        }
        super.onPostResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding has to exist before setContentView and before any later binding access in
        // this method.
        binding = ActivityOverviewBinding.inflate(layoutInflater)

        setContentView(binding.root)

        val toolbar: Toolbar = findViewById(R.id.toolbar_main_inner)
        // setSupportActionBar must run before supportActionBar is used on the next line, otherwise
        // that call would see no action bar.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // prevent screenshots in this activity
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // After a recreation the FragmentManager restores the previous fragment on its own, so
        // replacing it here would throw away the restored tab.
        if (savedInstanceState == null) {
            // default fragment when opening the activity the first time
            val alarmsFragment = AlarmsFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.overviewContainer, alarmsFragment).commit()
            currentFragment = alarmsFragment
        }

        // The extra is a bottom navigation item id; an id that matches no known item still opens
        // the alarms screen through the fallback in switchFragment. A recreated screen keeps the
        // tab it restored.
        val openOverviewFragment = if (savedInstanceState == null) intent.extras?.getInt("openOverviewFragment") else null
        // switchFragment is called directly because the item listener is only attached below, so
        // setting selectedItemId here just highlights the tab; a Bundle without this key yields 0,
        // which also ends in the alarms fallback.
        openOverviewFragment?.let {
            switchFragment(it)
            binding.bottomNavigation.selectedItemId = it
        }

        // Returning true lets the navigation view mark the tapped item as selected.
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            switchFragment(item.itemId)
            true
        }
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from this app, so other
        // apps cannot close the screen.
        ContextCompat.registerReceiver(
            this,
            finishReceiver,
            IntentFilter("finishOverview"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // The avatar popup is offered only on Android Q and later; older versions get a short
        // snackbar instead.
        binding.toolbar.userAvatar.image.setOnClickListener { view: View ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val popupMenu = PopupMenu(this, view)
                menuInflater.inflate(R.menu.menu_avatar, popupMenu.menu)
                // Each known entry opens GAWebView in a new task and differs only in the
                // WebViewUrls value put under "web_view_url".
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.masterdata -> {
                            val myIntent = Intent(this, GAWebView::class.java)
                            myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            myIntent.putExtra(
                                "web_view_url",
                                WebViewUrls.PROFILE_PERSONAL
                            )
                            startActivity(myIntent)
                        }
                        R.id.security -> {
                            val myIntent = Intent(this, GAWebView::class.java)
                            myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            myIntent.putExtra(
                                "web_view_url",
                                WebViewUrls.PROFILE_SECURITY
                            )
                            startActivity(myIntent)
                        }
                        R.id.notifications -> {
                            val myIntent = Intent(this, GAWebView::class.java)
                            myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            myIntent.putExtra(
                                "web_view_url",
                                WebViewUrls.PROFILE_NOTIFICATIONS
                            )
                            startActivity(myIntent)
                        }
                        R.id.devices -> {
                            val myIntent = Intent(this, GAWebView::class.java)
                            myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            myIntent.putExtra(
                                "web_view_url",
                                WebViewUrls.PROFILE_DEVICES
                            )
                            startActivity(myIntent)
                        }
                        R.id.labels -> {
                            val myIntent = Intent(this, GAWebView::class.java)
                            myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            myIntent.putExtra(
                                "web_view_url",
                                WebViewUrls.PROFILE_LABELS
                            )
                            startActivity(myIntent)
                        }
                        else -> return@setOnMenuItemClickListener super.onOptionsItemSelected(item)
                    }
                    // Returning true marks the click as handled for all five listed entries.
                    true
                }
                popupMenu.show()
            } else {
                Snackbar.make(view, R.string.feature_not_supported, Snackbar.LENGTH_SHORT).show()
            }
        }

        // These three requests run concurrently. updateUser is bound to the activity lifecycle,
        // while the two device updates use their own IO scopes and keep running after the screen
        // closes.
        updateUser()
        updateDevice()
        updateMainDevice()

        // Both workers get the application context, so they do not hold a reference to this
        // activity.
        GeofenceAvailabilityManagement(applicationContext).runGeofenceCreationWorker()
        GeofenceOrganizationManagement(applicationContext).runGeofenceCreationWorker()

        OnboardingActivity.checkAndShow(applicationContext)
        PlayStoreRating.checkAndShow(applicationContext, supportFragmentManager)

        startXMPPService(applicationContext)
    }

    /**
     * Builds a new fragment on every call, even when the same tab is picked again. For example,
     * R.id.chat yields ChatsFragment, which is logged as "ChatsFragment" for both screen name and
     * screen class.
     */
    private fun switchFragment(itemID: Int) {
        val fragment = when (itemID) {
            R.id.alarms -> AlarmsFragment()
            R.id.appointments -> AppointmentsFragment()
            R.id.availability -> AvailabilityFragment()
            R.id.chat -> ChatsFragment()
            R.id.settings -> SettingsFragment()
            else -> AlarmsFragment()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.overviewContainer, fragment).commit()
        currentFragment = fragment

        val params = ParametersBuilder()
        params.param(
            FirebaseAnalytics.Param.SCREEN_NAME,
            fragment.javaClass.simpleName
        )
        params.param(
            FirebaseAnalytics.Param.SCREEN_CLASS,
            fragment.javaClass.simpleName
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params.bundle)
    }

    // if activity resumes, log the corresponding screenview
    override fun onResume() {
        super.onResume()

        // onResume also runs right after onCreate, so the first screen of a fresh start is logged
        // here.
        currentFragment?.let {
            val params = ParametersBuilder()
            params.param(
                FirebaseAnalytics.Param.SCREEN_NAME,
                it.javaClass.simpleName
            )
            params.param(
                FirebaseAnalytics.Param.SCREEN_CLASS,
                it.javaClass.simpleName
            )
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params.bundle)
        }
    }

    private val finishReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The login screen is started before finish so that the task is not left without an
        // activity; the broadcast's intent itself is not read.
        override fun onReceive(context: Context, intent: Intent) {
            val myIntent = Intent(context, LoginActivity::class.java)
            startActivity(myIntent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the single registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(finishReceiver)
    }

    // ===== Functionality for User, is used from start up =====
    private val userService: UserService by lazy {
        // Created on first use, which happens inside the IO coroutine of updateUser.
        getRetrofit(this@OverviewActivity).create(UserService::class.java)
    }

    /**
     * Shows the cached avatar at once, using the local icon when no URL is cached (the ""
     * default), then refreshes it from the server. On success it stores the user as JSON under
     * "user" and sets the availability circle.
     */
    private fun updateUser() {
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getString("userAvatarURL", "") == ""
        ) {
            Picasso
                .get()
                .load(R.drawable.ic_person_white_24dp)
                .into(binding.toolbar.userAvatar.image)
        } else {
            Picasso
                .get()
                .load(
                    PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("userAvatarURL", "")
                )
                .placeholder(R.drawable.ic_person_white_24dp)
                .into(binding.toolbar.userAvatar.image)
        }

        // The request runs on the IO dispatcher and only the view updates below are moved to the
        // main thread, since views must be touched from the main thread. The requests end with
        // the screen.
        lifecycleScope.launch(Dispatchers.IO) {
            val userResponse: Response<User>
            try {
                // Only IOException is caught, so the network error is shown and the coroutine
                // stops. Other exceptions from the call are not handled here.
                userResponse = userService.getCurrentUser()
            } catch (e: IOException) {
                handleNetworkError(this@OverviewActivity.contentView, null)
                return@launch
            }
            withContext(Dispatchers.Main) {
                if (!userResponse.isSuccessful) {
                    handleAPIError(
                        this@OverviewActivity.contentView,
                        this@OverviewActivity,
                        userResponse
                    )
                } else {
                    // A successful response with no body changes nothing on screen or in
                    // preferences.
                    userResponse.body()?.let { responseUser ->
                        PreferenceManager.getDefaultSharedPreferences(this@OverviewActivity)
                            .edit().putString("user", Gson().toJson(responseUser)).apply()
                        // The cached URL is only overwritten when the server sends a non-empty
                        // one, so an empty avatarURL shows the icon now while the old URL stays
                        // cached for the next start.
                        if (responseUser.avatarURL != "") {
                            Picasso
                                .get()
                                .load(responseUser.avatarURL)
                                .placeholder(R.drawable.ic_person_white_24dp)
                                .into(binding.toolbar.userAvatar.image)
                            PreferenceManager.getDefaultSharedPreferences(this@OverviewActivity)
                                .edit().putString("userAvatarURL", responseUser.avatarURL).apply()
                        } else {
                            binding.toolbar.userAvatar.image
                                .setImageResource(R.drawable.ic_person_white_24dp)
                        }
                        // The circle is red by default and turns green only when
                        // availablePreference is true.
                        var drawable = ContextCompat.getDrawable(
                            applicationContext,
                            R.drawable.color_circle_red
                        )
                        if (responseUser.availablePreference) {
                            drawable = ContextCompat.getDrawable(
                                applicationContext,
                                R.drawable.color_circle_green
                            )
                        }
                        binding.toolbar.userAvatar.circle.setImageDrawable(drawable)
                    }
                }
            }
        }
    }

    // ===== Functionality for Device, is used from start up =====
    private val deviceService: DeviceService by lazy {
        getRetrofit(this@OverviewActivity).create(DeviceService::class.java)
    }

    /**
     * Reads the saved deviceID, which is 0 if none was stored, and fetches that device. If the
     * stored fcmToken is non-empty and differs from the server's pushToken, it sends the device
     * back with the new token and OS. Network errors end silently, and failed updates are only
     * logged.
     */
    private fun updateDevice() {
        val ioScope = CoroutineScope(Dispatchers.IO)
        ioScope.launch {
            val deviceResponse: Response<Device>
            try {
                val savedDeviceID =
                    PreferenceManager.getDefaultSharedPreferences(applicationContext)
                        .getInt("deviceID", 0)
                deviceResponse = deviceService.getDevice(savedDeviceID)
            } catch (e: IOException) {
                return@launch
            }
            if (!deviceResponse.isSuccessful) {
                return@launch
            }
            val savedDeviceReceived: Device = deviceResponse.body()!!
            val newToken = PreferenceManager.getDefaultSharedPreferences(
                applicationContext
            ).getString("fcmToken", "")
            if (newToken != null && newToken != "") {
                if (savedDeviceReceived.pushToken != newToken) {
                    // Build.VERSION.RELEASE gives the OS label, for example "Android 13".
                    savedDeviceReceived.os = "Android " + Build.VERSION.RELEASE
                    savedDeviceReceived.pushToken = newToken
                    val updatedDeviceResponse: Response<*>
                    try {
                        updatedDeviceResponse = deviceService.updateDevice(
                            savedDeviceReceived.id,
                            savedDeviceReceived
                        )
                    } catch (e: IOException) {
                        return@launch
                    }
                    if (!updatedDeviceResponse.isSuccessful) {
                        Log.w(
                            "GACOM",
                            "updating device: " + updatedDeviceResponse.errorBody()?.string()
                        )
                    }
                }
            }
        }
    }

    /**
     * A successful response with a body stores the main device id, and a 404 clears the stored
     * main device. Any other status and any network error leave the stored value as it is.
     */
    private fun updateMainDevice() {
        val ioScope = CoroutineScope(Dispatchers.IO)
        ioScope.launch {
            val mainDeviceResponse: Response<Device>
            try {
                mainDeviceResponse = deviceService.getMainDevice()
            } catch (e: IOException) {
                return@launch
            }
            if (mainDeviceResponse.isSuccessful) {
                mainDeviceResponse.body()?.let { mainDevice ->
                    MainDeviceManagement(applicationContext).setMainDevice(mainDevice.id)
                }
            } else if (mainDeviceResponse.code() == 404) {
                MainDeviceManagement(applicationContext).resetMainDevice()
            }
        }
    }

    /**
     * A getter that reads through the binding on every access, so it is valid only after onCreate
     * has run.
     */
    val connectionProgressBar: ContentLoadingProgressBar get() = binding.toolbar.progressBarConnection
}
