/*
 * Provides two full-screen placeholders for list screens: one shows a centered message when there
 * is nothing to list, the other shows a network error text with a retry button. Both use the same
 * layout: a scrollable column that fills the screen, centers its children both ways and is padded
 * by marginDefault.
 */
package com.obrato.app.ui.theme.items

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.obrato.app.R
import com.obrato.app.ui.theme.marginDefault

@Composable
fun ListStateEmpty(text: String = stringResource(R.string.alarms_empty)) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(marginDefault),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        Text(
            text = text,
            color = if (isSystemInDarkTheme()) Color.White else Color.Black,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ListStateError(onClick: () -> Unit = {}) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(marginDefault),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
        Text(
            text = stringResource(R.string.network_error),
            color = if (isSystemInDarkTheme()) Color.White else Color.Black,
            fontSize = 16.sp,
            textAlign = TextAlign.Center
        )
        TextButton(onClick = { onClick() })
        {
            Text(stringResource(R.string.retry))
        }
    }
}
