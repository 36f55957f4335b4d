/*
 * Builds a settings screen as a Compose view backed by a view model, and handles its actions:
 * making this device the main device, logging out, and picking the event-abort sound. The stored
 * user is read as JSON from default shared preferences. It is passed with a biometric-capability
 * flag into SettingsFragmentLayout, whose button callbacks call back into this fragment. The
 * alarm-stream volume is pushed into the view model when the view is built, on each resume, and on
 * each change reported by an AudioVolumeObserver, which is registered in onResume and unregistered
 * in onPause. Network calls run in coroutines on the IO dispatcher, then switch to the main
 * dispatcher to dismiss the shared progress dialog and update the view model or UI.
 */
package com.obrato.app.ui.overview

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obrato.app.R
import com.obrato.app.services.DeviceService
import com.obrato.app.services.LoginService
import com.obrato.app.services.LogoutResult
import com.obrato.app.services.MainDeviceManagement
import com.obrato.app.services.User
import com.obrato.app.services.getRetrofit
import com.obrato.app.services.handleAPIError
import com.obrato.app.services.handleNetworkError
import com.obrato.app.services.push.NotificationChannelController
import com.obrato.app.ui.data.contentView
import com.obrato.app.ui.dialogs.ProgressDialog
import com.obrato.app.ui.other.AudioVolumeObserver
import com.obrato.app.ui.other.OnAudioVolumeChangedListener
import com.obrato.app.ui.soundpicker.SoundPickerDialog

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Acts as the OnAudioVolumeChangedListener for the alarm stream while the fragment is resumed.
 */
class SettingsFragment : Fragment(), OnAudioVolumeChangedListener {

    /**
     * Created on first use with a factory that needs the context, so it must not be read before
     * the fragment is attached.
     */
    private val viewModel: SettingsViewModel by lazy {
        ViewModelProvider(this, SettingsViewModelFactory(requireContext())).get(
            SettingsViewModel::class.java
        )
    }

    /**
     * Built lazily from the context, so the same attach precondition applies.
     */
    private val deviceService by lazy {
        getRetrofit(requireContext()).create(DeviceService::class.java)
    }

    /**
     * Holds the dialog of the latest request; a new request replaces the reference, and onPause
     * dismisses whichever one is current.
     */
    private var progressDialog: Dialog? = null

    /**
     * Created once in onResume and reused across later resume and pause pairs.
     */
    private var audioVolumeObserver: AudioVolumeObserver? = null

    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireActivity().applicationContext)

        // Null when there is no context or no "user" entry is stored.
        val userText =
            getContext()?.let {
                PreferenceManager.getDefaultSharedPreferences(it).getString("user", null)
            }

        // A missing entry and malformed JSON both fall back to a default User.
        val user: User? = if (userText != null) {
            try {
                Gson().fromJson(userText, User::class.java)
            } catch (exception: JsonSyntaxException) {
                User()
            }
        } else {
            User()
        }

        // Seeds the displayed volume before the observer starts reporting in onResume.
        val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        viewModel.setVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_ALARM))

        return ComposeView(requireContext()).apply {
            setContent {
                val canBiometric = androidx.biometric.BiometricManager.from(context)
                    .canAuthenticate(BIOMETRIC_STRONG or BIOMETRIC_WEAK) == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS

                SettingsFragmentLayout(
                    viewModel,
                    user!!,
                    canBiometric,
                    setAsMainDeviceButtonClicked = { setAsMainDevice() },
                    logoutButtonClicked = { detachDevice() },
                    setEventAbortSoundButtonClicked = { pickEventAbortSound() },
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The overlay permission can change in system settings while the app is in the background,
        // so it is re-read on each resume.
        viewModel.setCanDrawOverlay(Settings.canDrawOverlays(context))

        // Keeps one observer instance; register here is paired with unregister in onPause.
        if (audioVolumeObserver == null && context != null) {
            audioVolumeObserver = AudioVolumeObserver(requireContext())
        }
        audioVolumeObserver?.register(AudioManager.STREAM_ALARM, this)

        // Re-read because the volume may have changed while paused, when no callbacks were
        // delivered.
        val audioManager = activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        viewModel.setVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_ALARM))
    }

    override fun onPause() {
        super.onPause()
        // Keeps a dialog from outliving the visible screen; a request that finishes later
        // dismisses the same reference again.
        progressDialog?.dismiss()
        audioVolumeObserver?.unregister()
    }

    /**
     * Asks for confirmation; only the positive button starts logout, and cancel just closes the
     * dialog.
     */
    private fun detachDevice() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.logout_dialog_title)
            .setMessage(R.string.logout_dialog_text)
            .setPositiveButton(R.string.yes) { _, _ -> logout() }
            .setNeutralButton(R.string.dialog_cancel) { _, _ ->
            }
            .create()
            .show()
    }

    /**
     * Shown when logout returns ERROR_DEVICE. On confirm it clears the local login data and
     * broadcasts "finishOverview", limited to this app's package so that only the app's own
     * receivers get it.
     */
    private fun detachDeviceForce() {
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.logout_force_dialog_title)
            .setMessage(R.string.logout_force_dialog_text)
            .setPositiveButton(R.string.yes) { _, _ ->
                run {
                    LoginService(requireContext()).cleanSharedPreferences()

                    val intent = Intent("finishOverview")
                    activity?.sendBroadcast(intent.setPackage(activity?.packageName))
                }
            }
            .setNeutralButton(R.string.dialog_cancel) { _, _ ->
            }
            .create()
            .show()
    }

    private fun setAsMainDevice() {
        // Stored in the field so that onPause can dismiss it if the screen goes away mid-request.
        progressDialog = ProgressDialog.show(requireContext())

        // Falls back to 0 when no ID is stored; the value is sent unchanged.
        var deviceID = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getInt("deviceID", 0)

        // The scope is not tied to the fragment lifecycle, so the request continues after the
        // fragment is gone; each follow-up goes through activity?. and is skipped when the
        // fragment is detached.
        CoroutineScope(Dispatchers.IO).launch {
            val response: Response<Void>
            try {
                response = deviceService.setMainDevice(deviceID)
            } catch (exception: IOException) {
                progressDialog?.dismiss()
                activity?.let { it -> handleNetworkError(it.contentView, it.applicationContext) }
                return@launch
            }

            withContext(Dispatchers.Main) {
                progressDialog?.dismiss()

                // On success the choice is saved locally, and both view model flags are set so the
                // UI shows this device as the main one.
                if (response.isSuccessful) {
                    activity?.let { it ->
                        MainDeviceManagement(it.applicationContext).setMainDevice(
                            deviceID
                        )
                    }

                    viewModel.setHasMainDevice(true)
                    viewModel.setIsMainDevice(true)
                } else {
                    // A response that is not successful goes to the shared API error handling.
                    activity?.let { it ->
                        handleAPIError(it.contentView, it.applicationContext, response)
                    }
                }
            }
        }
    }

    private fun logout() {
        progressDialog = ProgressDialog.show(requireContext())
        // Taken while the fragment is attached; the request may end after it is gone.
        val hostActivity = requireActivity()

        CoroutineScope(Dispatchers.IO).launch {
            // The result decides both the analytics outcome and the follow-up UI.
            val result: LogoutResult = LoginService(hostActivity).logoutAndDeleteApp()

            withContext(Dispatchers.Main) {
                val bundle = Bundle()
                // Any result other than LOGOUT_OK is logged as a failure.
                when (result) {
                    LogoutResult.LOGOUT_OK -> {
                        bundle.putBoolean("success", true)
                    }
                    else -> {
                        bundle.putBoolean("success", false)
                    }
                }
                // Logged before the attachment check, so the event is recorded even when the
                // fragment is gone.
                firebaseAnalytics?.logEvent("detach", bundle)

                // UI steps run only while the fragment is attached to an activity that is not
                // finishing; otherwise the result is only logged.
                if (activity != null && !requireActivity().isFinishing) {
                    progressDialog?.dismiss()

                    when (result) {
                        LogoutResult.ERROR_DEVICE -> {
                            // Offers a forced local logout instead.
                            detachDeviceForce()
                        }

                        LogoutResult.LOGOUT_OK -> {
                            // The same package-limited broadcast used by the forced path.
                            val intent = Intent("finishOverview")

                            activity?.sendBroadcast(intent.setPackage(activity?.packageName))
                        }

                        LogoutResult.ERROR_NETWORK -> {
                            handleNetworkError(
                                activity?.contentView, null
                            )
                        }
                    }
                }
            }
        }
    }

    private fun pickEventAbortSound() {
        // The dialog needs the context and the parent fragment manager, and both require the
        // fragment to be added.
        if (!isAdded) {
            return
        }

        SoundPickerDialog(requireContext(), parentFragmentManager).pickSound(NotificationChannelController.ORGANIZATION_ID_EVENT_ABORT) {
            // Runs after a sound is picked, so that the view model refreshes the displayed name.
            viewModel.setEventAbortSoundName()
        }
    }

    /**
     * Called by the observer registered in onResume; only the current level is forwarded to the
     * view model.
     */
    override fun onAudioVolumeChanged(currentVolume: Int, maxVolume: Int) {
        viewModel.setVolumeLevel(currentVolume)
    }
}
