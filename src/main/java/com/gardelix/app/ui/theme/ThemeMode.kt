package com.gardelix.app.ui.theme

/**
 * GardelixTheme defaults to SYSTEM when no mode is passed.
 */
enum class ThemeMode { SYSTEM, DARK, LIGHT }
