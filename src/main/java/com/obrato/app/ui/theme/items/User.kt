/*
 * Lays out an avatar and a name in one vertically centred row, with marginDefault between them.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obrato.app.ui.theme.marginDefault

/**
 * A user's avatar next to the name. An empty avatarUrl shows the initials of displayName.
 */
@Composable
fun User(avatarUrl: String, displayName: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(marginDefault), verticalAlignment = Alignment.CenterVertically) {
        // Given both the URL and the name, so it can fall back to the name when the URL is empty.
        Avatar(imageUrl = avatarUrl, userName = displayName, size = 32.dp)
        // Limited to one ellipsized line, so a long name cannot wrap and grow the row's height.
        Text(text = displayName, fontSize = 16.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}

@Preview(showBackground = true)
@Composable
private fun UserTest() {
    // An empty avatarUrl previews the no-image case.
    User(avatarUrl = "", displayName = "Peter Parker")
}
