package com.obrato.app.ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Material's type scale, with a headline (h1) small enough for the screen titles that use it.
 */
val typography = Typography(
    h1 = TextStyle(fontWeight = FontWeight.Medium, fontSize = 28.sp),
)
