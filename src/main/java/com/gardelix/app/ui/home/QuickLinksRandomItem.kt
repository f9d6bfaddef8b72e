/*
 * Shows one fixed quick-link pill that passes the key "random" to app.nav.chart when clicked.
 */
package com.gardelix.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill

class QuickLinksRandomItem(private val app: AppDeps) {

    @Composable
    operator fun LazyItemScope.invoke() {
        // app.nav is read only inside the onClick lambda, so composing the pill never touches it;
        // the call happens on each tap.
        Pill(
            text = "Случайные",
            icon = Icons.Rounded.Shuffle,
            onClick = { app.nav.chart("random") }
        )
    }
}
