/*
 * Shows one fixed quick-link pill that passes the key "new" to app.nav.chart when clicked.
 */
package com.gardelix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill

/**
 * Keeps no state besides app, so every instance draws the same pill with the same label, icon and
 * key.
 */
class QuickLinksNewItem(private val app: AppDeps) {

    @Composable
    operator fun LazyItemScope.invoke() {
        Pill(
            text = "Новое",
            icon = Icons.Rounded.AutoAwesome,
            onClick = { app.nav.chart("new") }
        )
    }
}
