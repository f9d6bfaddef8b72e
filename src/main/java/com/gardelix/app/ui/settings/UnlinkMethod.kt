/*
 * Unlinks a login method by key; a null reply toasts "Отключено" instead.
 */
package com.gardelix.app.ui.settings

import com.gardelix.app.ui.AppDeps

internal suspend fun unlinkMethod(model: SettingsViewModel, key: String, deps: AppDeps) {
    deps.toast(model.unlink(key) ?: "Отключено")
}
