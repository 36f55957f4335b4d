package com.obrato.app.ui.theme

import androidx.compose.material.Typography

/**
 * Material's default type scale.
 */
val typography = Typography()
