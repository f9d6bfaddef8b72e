/*
 * Submits a verification proof for the chosen platform and shows the result via toast.
 */
package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState

import com.gardelix.app.ui.AppDeps

internal suspend fun verifyAccountAction(
    vm: SettingsViewModel,
    platform: String,
    proof: String,
    app: AppDeps,
    dialog: MutableState<String?>
) {
    toast(app, vm.verification(platform, proof))
    // Runs whatever the outcome, before the dialog state is cleared.
    vm.reload()
    dialog.value = null
}
