package com.gardelix.app.ui.theme

import androidx.compose.runtime.Composable

/** Shorthand accessor — `Sb.colors` */
object Sb {
    /**
     * This is readable only in composition. Outside GardelixTheme it returns the dark palette.
     */
    val colors: GardelixColors
        @Composable get() = LocalGardelixColors.current
}
