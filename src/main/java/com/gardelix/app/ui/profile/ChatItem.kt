/*
 * Adds a profile-list menu row for messages and personal dialogs whose action navigates to the
 * dialogs screen.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.runtime.Composable
import com.gardelix.app.ui.AppDeps

@Composable
fun LazyItemScope.ChatItem(app: AppDeps) {
    // The auto-mirrored chat icon flips for right-to-left layouts.
    MenuRow(Icons.AutoMirrored.Rounded.Chat, "Сообщения", "Личные диалоги") { app.nav.dialogs() }
}
