package com.obrato.app.ui.theme.items

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.obrato.app.R

/**
 * The app bar of the Compose screens: a back arrow that goes back as the system back button does,
 * the title with an optional subtitle below it, and optional actions at the end.
 */
@Composable
fun Toolbar(title: String, subtitle: String? = null, actions: @Composable RowScope.() -> Unit = {}) {
    // Null when no back-dispatcher owner is provided; the arrow then does nothing.
    val backDispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher

    TopAppBar(
        title = {
            Column {
                // Title and subtitle are one line each and ellipsized, so long text never grows
                // the bar.
                Text(text = title, overflow = TextOverflow.Ellipsis, maxLines = 1)
                subtitle?.let {
                    Text(text = it, fontSize = 14.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = { backDispatcher?.onBackPressed() }) {
                // AutoMirrored flips the arrow in right-to-left layouts. It is the bar's only
                // control without text, so it has a content description.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.content_description_back))
            }
        },
        actions = actions
    )
}

@Preview
@Composable
private fun ToolbarTest() {
    // Passes a subtitle so both text lines appear in the preview.
    Toolbar("Title", "Subtitle")
}
