package com.gardelix.app.ui.settings

import com.gardelix.app.ui.AppDeps

internal suspend fun unlinkMethod(model: SettingsViewModel, key: String, deps: AppDeps) {
    val s = model.unlink(key)
    // A null reply is toasted as the fixed disconnected text.
    deps.toast(s ?: "Отключено")
}
