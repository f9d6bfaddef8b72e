/*
 * Shows one fixed quick-link pill that passes the key "trending" to app.nav.chart when clicked.
 */
package com.gardelix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.TrendingUp
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill

class QuickLinksTrendingItem(private val app: AppDeps) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // The icon comes from the AutoMirrored set, so the material icons library flips it
        // horizontally in right-to-left layouts.
        Pill(
            text = "Тренды",
            icon = Icons.AutoMirrored.Rounded.TrendingUp,
            onClick = { app.nav.chart("trending") }
        )
    }
}
