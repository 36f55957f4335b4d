/*
 * Renders the settings list's information card: two tappable rows, separated by a divider, that
 * each open a fixed web page with an ACTION_VIEW intent. All navigation goes through the Context
 * supplied at construction.
 */
package com.obrato.app.ui.overview

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obrato.app.R

class SettingsInfoItem(
    private val context: Context,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SettingsCard(stringResource(R.string.settings_info_title)) {
            // Each tap builds a fresh intent, and the page opens in whichever installed app
            // handles the web address.
            SettingsRow(stringResource(R.string.settings_info_privacy), Modifier.clickable(onClick = {
                context.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.vendor.example/app-datenschutz/"),
                ))
            }))

            Divider()

            SettingsRow(stringResource(R.string.settings_info_impress), Modifier.clickable(onClick = {
                context.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.vendor.example/impressum/"),
                ))
            }))
        }
    }
}
