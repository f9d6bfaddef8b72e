/*
 * Shows one fixed quick-link pill labelled "Топ-100" that passes the key "top" to app.nav.chart on
 * click.
 */
package com.gardelix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill

class QuickLinksTopItem(private val app: AppDeps) {

    /**
     * Being an extension on LazyItemScope, this can only be drawn from inside a lazy list item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Pill(
            text = "Топ-100",
            icon = Icons.Rounded.EmojiEvents,
            onClick = { app.nav.chart("top") }
        )
    }
}
