/*
 * Picks dark or light from a ThemeMode, then exposes that choice in two ways: as a GardelixColors
 * palette through a composition local, and as a Material 3 color scheme mapped from the same
 * palette. Fixed accent and status colors sit outside both palettes, so they read the same in
 * either mode. Content inside GardelixTheme sees both, and Sb.colors reads the local.
 */
package com.gardelix.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Brand and status colors shared by both modes; accentLight and accentDeep also feed
 * accentGradient.
 */
val accent = Color(0xFFFF662E)
val accentLight = Color(0xFFFF7846)
val accentDeep = Color(0xFFF2511A)
val gold = Color(0xFFF5B83D)
val success = Color(0xFF34C759)
val danger = Color(0xFFFF453A)
val like = Color(0xFFFF3B5C)

/**
 * Dark palette, which is also the default for readers outside any GardelixTheme.
 */
private val DarkColors = GardelixColors(
    isDark = true,
    background = Color(0xFF0B0B0B),
    surface = Color(0xFF121214),
    card = Color(0xFF1C1C1F),
    cardElevated = Color(0xFF25252A),
    border = Color(0xFF2A2A2E),
    text = Color(0xFFF3F4F6),
    textMuted = Color(0xFFB0B0B5),
    textFaint = Color(0xFF7A7A82),
    accentSoft = Color(0x1FFF662E),
    overlay = Color(0x99000000),
)

/**
 * Light palette; its accentSoft and overlay keep the dark hues but use lower alpha (0x1A vs 0x1F
 * and 0x73 vs 0x99).
 */
private val LightColors = GardelixColors(
    isDark = false,
    background = Color(0xFFF5F5F7),
    surface = Color(0xFFFAFAFA),
    card = Color(0xFFFFFFFF),
    cardElevated = Color(0xFFF0F0F5),
    border = Color(0xFFE0E0E5),
    text = Color(0xFF111111),
    textMuted = Color(0xFF4A4A50),
    textFaint = Color(0xFF8A8A92),
    accentSoft = Color(0x1AFF662E),
    overlay = Color(0x73000000),
)

/**
 * Outside any GardelixTheme, readers get the dark palette. A static local recomposes its whole
 * subtree on change rather than tracking readers, which suits a rarely swapped palette.
 */
val LocalGardelixColors = staticCompositionLocalOf { DarkColors }

/**
 * themeMode defaults to SYSTEM, and content is handed unchanged to MaterialTheme.
 */
@Composable
fun GardelixTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    content: @Composable () -> Unit,
) {
    // SYSTEM follows the device's dark-theme setting, while DARK and LIGHT force a mode regardless
    // of it.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
    }
    // c feeds both the composition local and the Material scheme below, so the two always agree on
    // mode.
    val c = if (dark) DarkColors else LightColors

    // The two schemes differ in more than palette. Light uses accentDeep for secondary and
    // cardElevated for surfaceVariant, while dark uses accentLight and card.
    val colorScheme = if (dark) darkColorScheme(
        primary = accent,
        onPrimary = Color.White,
        secondary = accentLight,
        onSecondary = Color.White,
        background = c.background,
        onBackground = c.text,
        surface = c.surface,
        onSurface = c.text,
        surfaceVariant = c.card,
        onSurfaceVariant = c.textMuted,
        error = danger,
        outline = c.border,
        outlineVariant = c.border,
        surfaceContainer = c.card,
        surfaceContainerHigh = c.cardElevated,
        surfaceContainerHighest = c.cardElevated,
        surfaceContainerLow = c.surface,
    ) else lightColorScheme(
        primary = accent,
        onPrimary = Color.White,
        secondary = accentDeep,
        onSecondary = Color.White,
        background = c.background,
        onBackground = c.text,
        surface = c.surface,
        onSurface = c.text,
        surfaceVariant = c.cardElevated,
        onSurfaceVariant = c.textMuted,
        error = danger,
        outline = c.border,
        outlineVariant = c.border,
        surfaceContainer = c.card,
        surfaceContainerHigh = c.cardElevated,
        surfaceContainerHighest = c.cardElevated,
        surfaceContainerLow = c.surface,
    )

    // The provider wraps MaterialTheme, so content sees both the Gardelix palette and the matching
    // Material scheme, shapes and typography.
    CompositionLocalProvider(LocalGardelixColors provides c) {
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = gardelixShapes,
            typography = gardelixTypography,
            content = content,
        )
    }
}
