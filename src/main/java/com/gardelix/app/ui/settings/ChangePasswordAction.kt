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
    vm.changePassword(cur, new, conf).showToast(app)
    // Dialog closes whatever the result, unlike account deletion.
    dialog.value = null
}
