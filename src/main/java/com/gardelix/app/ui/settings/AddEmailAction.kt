/*
 * Submits an add-email request and shows its result via toast.
 */
package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState

import com.gardelix.app.ui.AppDeps

internal suspend fun addEmailAction(
    vm: SettingsViewModel,
    email: String,
    pw: String,
    conf: String,
    app: AppDeps,
    dialog: MutableState<String?>
) {
    toast(app, vm.addEmail(email, pw, conf))
    // Cleared only after addEmail returns, so this happens on failure as well as success.
    dialog.value = null
}
