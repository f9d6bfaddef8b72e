/*
 * Sign-out row of the settings list: one MenuRow in the danger tint with no subtitle. Its tap
 * calls logout on the SettingsViewModel it was built with, and what signing out clears is left to
 * that view model.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gardelix.app.ui.profile.MenuRow
import com.gardelix.app.ui.theme.danger

internal class SignOutItem internal constructor(private val vm: SettingsViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val icon = Icons.AutoMirrored.Rounded.Logout
        val tint = danger
        // Keyed on vm so a replaced SettingsViewModel gets a new lambda instead of one still
        // calling logout on the old instance.
        val onClick: () -> Unit = remember(vm) {
            {
                vm.logout()
            }
        }
        MenuRow(icon, "Выйти", null, tint, onClick = onClick)
    }
}
