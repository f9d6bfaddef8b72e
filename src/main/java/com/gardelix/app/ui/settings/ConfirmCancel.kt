/*
 * Submits the entered code and keeps the model's reply in sent.
 */
package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState

internal suspend fun confirmCancel(
    model: SettingsViewModel,
    code: MutableState<String>,
    sent: MutableState<String?>,
    done: MutableState<Boolean>,
) {
    val s = model.cancelConfirm(code.value)
    sent.value = s
    // Any other reply, including null, resets done to false.
    done.value = s != null && s.startsWith("Подписка отменена")
}
