/*
 * Submits a password change and shows its result via toast, then clears the dialog state whatever
 * the outcome.
 */
package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState

import com.gardelix.app.ui.AppDeps

internal suspend fun changePasswordAction(
    vm: SettingsViewModel,
    cur: String,
    new: String,
    conf: String,
    app: AppDeps,
    dialog: MutableState<String?>
) {
    toast(app, vm.changePassword(cur, new, conf))
    dialog.value = null
}
