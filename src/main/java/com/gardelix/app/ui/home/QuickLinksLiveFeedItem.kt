/*
 * Shows one fixed quick-link pill labelled "Живая лента" whose click calls app.nav.feed().
 */
package com.gardelix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill

class QuickLinksLiveFeedItem(private val app: AppDeps) {

    /**
     * A member extension on LazyItemScope, so it can only be invoked where both this object and a
     * lazy-list item scope are receivers.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Pill(
            text = "Живая лента",
            icon = Icons.Rounded.Forum,
            onClick = { app.nav.feed() }
        )
    }
}
