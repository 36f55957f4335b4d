/*
 * Builds the settings screen with Jetpack Compose. SettingsFragmentLayout turns each LiveData
 * setting of the SettingsViewModel into Compose state. It also registers a launcher that checks
 * the overlay permission again when the user comes back from the system screen. It passes the
 * states, the callbacks and that launcher to SettingsFragmentLayoutContent inside the app theme.
 * SettingsCard and SettingsRow are layout helpers: a full-width card under an uppercase heading,
 * and a padded row with a title on the left and a control on the right. A preview shows the screen
 * in light and dark mode with sample data.
 */
package com.obrato.app.ui.overview

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.obrato.app.R
import com.obrato.app.services.User
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.marginMedium
import com.obrato.app.ui.theme.marginSmall
import java.util.Locale

const val TestTagButtonLogout = "logout"

@Composable
fun SettingsFragmentLayout(
    model: SettingsViewModel,
    user: User,
    enableBiometricsSwitch: Boolean,
    setAsMainDeviceButtonClicked: () -> Unit,
    logoutButtonClicked: () -> Unit,
    setEventAbortSoundButtonClicked: () -> Unit
) {

    val context = LocalContext.current
    // Each default given to observeAsState is shown until the LiveData emits, so on first
    // composition the overlay capability reads false, the volume 0 and the sound name an empty
    // string.
    val canDrawOverlay = model.getCanDrawOverlay().observeAsState(false)
    val volumeLevel = model.getVolumeLevel().observeAsState(0)
    val hasMainDevice = model.hasMainDevice().observeAsState(false)
    val isMainDevice = model.isMainDevice().observeAsState(false)
    val settingsEventAbortSoundName = model.getEventAbortSoundName().observeAsState("")
    val settingForceSound = model.getForceSound().observeAsState(false)
    val settingVibration = model.getVibration().observeAsState(false)
    val settingOverlayEnabled = model.getOverlayEnabled().observeAsState(false)
    val settingOverlayOnLockscreenEnabled = model.getOverlayOnLockscreenEnabled().observeAsState(false)
    val settingBiometrics = model.getBiometrics().observeAsState(false)

    // Re-checks the overlay permission after returning from the system settings screen
    val returnFromOverlayPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The activity result itself is ignored; the permission is asked of the system
            // directly, so what counts is the state when control comes back.
            if (Settings.canDrawOverlays(context)) {
                model.setCanDrawOverlay(true)
                // A granted permission also switches the overlay setting on, so no second toggle
                // is needed.
                model.setOverlayEnabled(true)
                Toast.makeText(
                    context,
                    R.string.overlay_dialog_success,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // On denial only the capability flag is cleared; setOverlayEnabled is not called,
                // so the stored overlay setting keeps its previous value.
                model.setCanDrawOverlay(false)
                Toast.makeText(
                    context,
                    R.string.overlay_dialog_failed,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    ObraToTheme {
        Surface {
            // The call returns a function, which the trailing () invokes at once inside Surface.
            // State objects are passed instead of their values, so reading them happens inside the
            // content.
            SettingsFragmentLayoutContent(
                user = user,
                isMainDeviceState = isMainDevice,
                hasMainDeviceState = hasMainDevice,
                setAsMainDeviceButtonClicked = setAsMainDeviceButtonClicked,
                logoutButtonClicked = logoutButtonClicked,
                context = context,
                setEventAbortSoundButtonClicked = setEventAbortSoundButtonClicked,
                settingsEventAbortSoundNameState = settingsEventAbortSoundName,
                volumeLevelState = volumeLevel,
                settingForceSoundState = settingForceSound,
                viewModel = model,
                settingVibrationState = settingVibration,
                settingOverlayEnabledState = settingOverlayEnabled,
                canDrawOverlayState = canDrawOverlay,
                returnFromOverlayPermission = returnFromOverlayPermission,
                settingOverlayOnLockscreenEnabledState = settingOverlayOnLockscreenEnabled,
                settingBiometricsState = settingBiometrics,
                enableBiometricsSwitch = enableBiometricsSwitch
            )()
        }
    }
}

@Preview(showSystemUi = true, uiMode = UI_MODE_NIGHT_NO)
@Preview(showSystemUi = true, uiMode = UI_MODE_NIGHT_YES)
@Composable
private fun SettingsFragmentLayoutTest() {
    val context = LocalContext.current
    // The preview builds a real view model from the preview context and sets the volume to 1
    // before the layout starts observing it.
    val model = SettingsViewModel(context)
    model.setVolumeLevel(1)
    val user = User(
        id = 0,
        name = "Erika",
        surname = "Muster",
        email = "erika.muster@mail.example"
    )

    // All callbacks are empty and the biometrics switch is enabled, so the preview shows every
    // control but nothing reacts.
    SettingsFragmentLayout(
        model = model,
        user = user,
        enableBiometricsSwitch = true,
        setAsMainDeviceButtonClicked = { },
        logoutButtonClicked = { },
        setEventAbortSoundButtonClicked = { }
    )

}

@Composable
fun SettingsCard(title: String, content: @Composable () -> Unit) {
    // The heading is uppercased with the device's default locale, so "sound" shows as "SOUND".
    // Casing rules that depend on the locale, such as the Turkish dotted i, follow the device
    // setting.
    Text(text = title.uppercase(Locale.getDefault()))
    Spacer(modifier = Modifier.height(marginSmall))
    Card(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The content stacks from the top and aligns to the start edge of the full-width card.
            content()
        }
    }
}

/**
 * The opt-in is required because LocalMinimumInteractiveComponentEnforcement is experimental
 * Material API.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SettingsRow(title: String, modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) {
    // The caller's modifier is applied first, then the full width, then the inner padding.
    // SpaceBetween pushes the title to the start edge and the content to the end edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(marginMedium),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = title, fontSize = 16.sp)
        // With the minimum touch-target enforcement turned off, controls in content keep their own
        // size and are not padded up, so they do not add height to the row.
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentEnforcement provides false
        ) {
            content()
        }
    }
}
