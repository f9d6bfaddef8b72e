/*
 * Adds a profile-list menu row for user activity (my likes, likes to me and comments) whose action
 * opens the activity screen.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.runtime.Composable
import com.gardelix.app.ui.AppDeps

@Composable
private fun LazyItemScope.ActivityItem(app: AppDeps) {
    // The trailing lambda is MenuRow's action; it only calls app.nav.activity().
    MenuRow(Icons.Rounded.Favorite, "Активность", "Мои лайки, лайки мне и комментарии") { app.nav.activity() }
}
