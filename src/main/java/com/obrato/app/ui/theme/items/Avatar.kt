/*
 * Draws a circular user avatar of a given size. When an image URL is present, Coil's
 * SubcomposeAsyncImage loads it. Otherwise, and also while loading or after a load error, the
 * user's initials are shown on a coloured disc. Every path uses the same modifier and background
 * colour, so the fallback fills the same clipped, bordered square as the image. The font size of
 * the initials comes from the avatar size at the current density.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.obrato.app.services.initials
import com.obrato.app.ui.theme.white

@Composable
fun Avatar(imageUrl: String?, userName: String, size: Dp) {
    // Keyed only on userName, so the fallback colour depends on the name and not on whether the
    // image loads.
    val backgroundColour = Color(ColorGenerator.MATERIAL.getColor(userName))
    // The border width scales with size: a 32.dp avatar gets a 1.dp ring of 30%-alpha black.
    val modifier = Modifier
        .clip(CircleShape)
        .border(size / 32, Color.Black.copy(alpha = 0.3f), CircleShape)
        .height(size)
        .width(size)

    // Null and empty URLs both skip the image load, and an empty userName still reaches
    // initials(), as the empty preview exercises.
    if(imageUrl.isNullOrEmpty())
        AvatarInitials(
            modifier = modifier,
            backgroundColor = backgroundColour,
            name = userName,
            size = size
        )
    else
        SubcomposeAsyncImage(
            model =  imageUrl,
            contentDescription = userName,
            modifier = modifier,
            loading = {
                AvatarInitials(
                    modifier,
                    backgroundColour,
                    userName,
                    size
                )
            },
            error = {
                AvatarInitials(
                    modifier,
                    backgroundColour,
                    userName,
                    size
                )
            },
            contentScale = ContentScale.Crop,
        )
}

@Composable
private fun AvatarInitials(
    modifier: Modifier,
    backgroundColor: Color,
    name: String,
    size: Dp
) {

    // The Text is centred by its own align modifier, so the Box's TopStart alignment has no effect
    // on it.
    Box(modifier = modifier.background(backgroundColor), contentAlignment = Alignment.TopStart) {
        // With fontScale 1, a 32.dp avatar gets 32.sp × 0.45 = 14.4.sp initials.
        Text(
            text = initials(name),
            modifier = Modifier.align(Alignment.Center),
            color = white,
            fontSize = textSp(size) * 0.45,
            fontWeight = FontWeight.Light,
        )
    }

}

@Composable
fun textSp(size: Dp): TextUnit {
    // LocalDensity makes the dp-to-sp conversion follow the device's density and font scale.
    return with(LocalDensity.current) { size.toSp() }
}


/**
 * The previews cover a loaded image, initials at 32.dp and 64.dp, and an empty URL with an empty
 * name.
 */
@Composable
@Preview
fun AvatarTest() {
    Avatar(
        imageUrl = "https://upload.wikimedia.org/wikipedia/en/2/21/Web_of_Spider-Man_Vol_1_129-1.png",
        userName = "Peter Parker",
        size = 32.dp,
    )
}

@Composable
@Preview
fun AvatarTestPlaceholder() {
    Avatar(
        imageUrl = null,
        userName = "Peter Parker",
        size = 32.dp,
    )
}

@Composable
@Preview
fun AvatarTestPlaceholderLarge() {
    Avatar(
        imageUrl = null,
        userName = "Peter Pettigrew",
        size = 64.dp,
    )
}

@Composable
@Preview
fun AvatarTestEmpty() {
    Avatar(
        imageUrl = "",
        userName = "",
        size = 32.dp,
    )
}
