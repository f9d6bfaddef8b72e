package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState

import com.gardelix.app.ui.AppDeps

/**
 * A null result from [SettingsViewModel.deleteAccount] means success; otherwise it is the error text.
 */
internal suspend fun deleteAccountAction(
    vm: SettingsViewModel,
    pw: String,
    conf: String,
    app: AppDeps,
    dialog: MutableState<String?>
) {
    // Error text is toasted and the dialog stays open; only success closes it and confirms.
    vm.deleteAccount(pw, conf)?.let(app::toast) ?: run {
        dialog.value = null
        app.toast("Аккаунт удалён")
    }
}
