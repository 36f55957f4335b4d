/*
 * Centres an optional icon above a message. It makes the screen tappable only when a reload action
 * is given.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrato.app.ui.theme.marginDefault
import com.obrato.app.ui.theme.marginMedium

/**
 * Full-screen centred message with an optional icon above it. With a reloadAction the whole
 * screen is clickable and runs it, so a failed load can be retried by tapping anywhere.
 */
@Composable
fun LayoutMessage(message: String, icon: ImageVector? = null, reloadAction: (() -> Unit)? = null) {
    // Without reloadAction, .then adds an empty Modifier, so there is no ripple or click
    // semantics. clickable comes before padding, so taps on the padding also retry.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(if (reloadAction != null) Modifier.clickable { reloadAction() } else Modifier)
            .padding(marginMedium),
        verticalArrangement = Arrangement.spacedBy(marginDefault, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Without an icon only the text is laid out, so the spacedBy gap is not added.
        icon?.let {
            Icon(it, contentDescription = null, modifier = Modifier.size(48.dp))
        }
        // Centre alignment keeps wrapped lines centred under the icon.
        Text(text = message, fontSize = 16.sp, textAlign = TextAlign.Center)
    }
}

@Preview(showBackground = true)
@Composable
private fun LayoutMessageTest() {
    // The trailing lambda is reloadAction, so the preview renders the clickable variant.
    LayoutMessage("Could not load the data. Tap to try again.", Icons.Filled.WifiOff) { }
}
