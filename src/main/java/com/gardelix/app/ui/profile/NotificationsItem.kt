/*
 * Adds a profile-list menu row for notifications whose subtitle and badge follow an unread count
 * held in Compose State.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.gardelix.app.ui.AppDeps

@Composable
private fun LazyItemScope.NotificationsItem(app: AppDeps, unread: State<Int>) {
    // Reading unread.value during composition makes this row recompose whenever the count changes.
    MenuRow(
        Icons.Rounded.Notifications,
        "Уведомления",
        if (unread.value > 0) "Непрочитанных: ${unread.value}" else "Лайки, комментарии, подписки",
        badge = unread.value,
    ) { app.nav.notifications() }
}
