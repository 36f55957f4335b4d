/*
 * Draws the themed screen shown around the biometric prompt: a full-size surface in the primary
 * colour with a centered column holding the logo, a gap and an unlock button. The screen holds no
 * state, and the button only calls the given unlockButtonPressed, so the caller decides how the
 * prompt is reopened. A preview composable renders it with a no-op callback.
 */
package com.obrato.app.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.obrato.app.R
import com.obrato.app.ui.theme.ObraToTheme
import com.obrato.app.ui.theme.marginBig

/**
 * Screen behind the biometric prompt: the logo and a button that opens the prompt again.
 */
@Composable
fun BiometricLoginActivityLayout(unlockButtonPressed: () -> Unit) {
    ObraToTheme {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colors.primary,
        ) {
            Column(
                modifier = Modifier.padding(marginBig),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The wide horizontal padding narrows the long logo inside the column.
                Image(
                    painter = painterResource(R.drawable.logo_long),
                    contentDescription = stringResource(R.string.app_name),
                    modifier = Modifier.padding(horizontal = 80.dp, vertical = 0.dp),
                )
                // marginBig serves both as the column padding and as the gap between logo and
                // button.
                Spacer(modifier = Modifier.height(marginBig))
                // The button takes the secondary colour so that it stands out on the primary
                // background.
                Button(
                    onClick = unlockButtonPressed,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.secondary
                    ),
                ) {
                    Text(text = stringResource(R.string.biometric_unlock_button))
                }
            }
        }
    }
}

/**
 * Only for the IDE preview; the empty lambda makes the button do nothing.
 */
@Preview(showSystemUi = true, showBackground = true)
@Composable
private fun BiometricLoginActivityLayoutTest() {
    BiometricLoginActivityLayout(unlockButtonPressed = {})
}
