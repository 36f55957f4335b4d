/*
 * Renders the settings list's "other" card, with dividers between its rows: a biometrics switch, a
 * row that reopens onboarding, a support chat row and a debug row. The switch shows the value of
 * the State passed in and reports toggles to the view model, so what it displays changes only when
 * that State changes. The chat row appears only when URLService reports no custom base URL. Before
 * that row opens the chat screen, it sends the user's identity and device details to Crisp.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R
import com.obrato.app.services.URLService
import com.obrato.app.services.User
import com.obrato.app.ui.dialogs.OnboardingActivity
import im.crisp.client.external.ChatActivity
import im.crisp.client.external.Crisp

class SettingsOtherItem(
    private val context: Context,
    private val user: User,
    private val viewModel: SettingsViewModel,
    private val enableBiometricsSwitch: Boolean,
    private val settingBiometrics: State<Boolean>,
) {
    /**
     * The itemScope parameter is not used in the body.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsCard(stringResource(R.string.settings_other_title)) {
            SettingsRow(
                stringResource(R.string.settings_other_biometrics),
            ) {
                // Whether the switch is enabled comes from a constructor flag, so it stays the
                // same for this instance, and each toggle passes the new checked value to
                // setBiometrics.
                Switch(
                    checked = settingBiometrics.value,
                    onCheckedChange = viewModel::setBiometrics,
                    enabled = enableBiometricsSwitch,
                )
            }

            Divider()

            // Onboarding
            SettingsRow(stringResource(R.string.settings_other_setup_wizard), Modifier.clickable(onClick = {
                OnboardingActivity.show(context)
            }))

            Divider()

            // Support chat
            if (!URLService(context).hasCustomBaseURL()) {
                // Only without self hosted version
                SettingsRow(stringResource(R.string.settings_other_chat), Modifier.clickable(onClick = {
                    Crisp.setUserNickname(user.toString())
                    Crisp.setUserEmail(user.email)
                    if (user.avatarURL.isNotEmpty()) {
                        Crisp.setUserAvatar(user.avatarURL)
                    }
                    Crisp.setSessionString("mobile", "android")
                    Crisp.setSessionString("device", DebugActivity.getDeviceModel())
                    Crisp.setSessionString("os_version", DebugActivity.getOSVersion())
                    Crisp.setSessionString("app_version", DebugActivity.getAppVersion(context))
                    context.startActivity(Intent(context, ChatActivity::class.java))
                }))

                Divider()
            }

            SettingsRow(stringResource(R.string.settings_other_debug), Modifier.clickable(onClick = {
                context.startActivity(Intent(context, DebugActivity::class.java))
            }))
        }
    }
}
