/*
 * Adds a profile-list menu row that signs the user out. The logout call runs in a coroutine on the
 * scope passed in by the caller.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.runtime.Composable
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.theme.danger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun LazyItemScope.LogoutItem(scope: CoroutineScope, app: AppDeps) {
    // The subtitle is null, so this row has a title only, and the danger tint marks it as
    // destructive.
    MenuRow(Icons.AutoMirrored.Rounded.Logout, "Выйти", null, tint = danger) {
        // The work runs in the caller's scope, which ties the logout coroutine's lifetime to that
        // scope.
        scope.launch { app.auth.logout() }
    }
}
