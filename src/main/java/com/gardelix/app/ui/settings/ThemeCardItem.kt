/*
 * Wraps the theme picker in a full-width card for one settings list item, passing the view model
 * and the theme state straight through.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.theme.ThemeMode

/**
 * As a LazyItemScope extension, this can only be emitted inside a lazy list item.
 */
@Composable
internal fun LazyItemScope.ThemeCardItem(
    vm: SettingsViewModel,
    theme: State<ThemeMode>
) {
    // Full width so the card spans the list row.
    SbCard(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The State itself is passed, not its value, so the theme is read inside ThemePicker
        // rather than here.
        ThemePicker(vm, theme)
    }
}
