/*
 * Bundles one mode's semantic colors; the theme file creates a dark and a light instance of this
 * class.
 */
package com.gardelix.app.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** Semantic color set that swaps between light and dark mode. */
data class GardelixColors(
    val isDark: Boolean,
    val background: Color,
    val surface: Color,
    val card: Color,
    val cardElevated: Color,
    val border: Color,
    val text: Color,
    val textMuted: Color,
    val textFaint: Color,
    val accentSoft: Color,
    val overlay: Color,
) {
    /**
     * A new brush is built on each read, running from accentLight to accentDeep regardless of
     * isDark.
     */
    val accentGradient: Brush
        get() = Brush.horizontalGradient(listOf(accentLight, accentDeep))
}
