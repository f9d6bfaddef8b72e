/*
 * Requests a cancellation code, storing the model's reply in sent.
 */
package com.gardelix.app.ui.settings

import androidx.compose.runtime.MutableState

internal suspend fun requestCancelCode(model: SettingsViewModel, sent: MutableState<String?>, done: MutableState<Boolean>) {
    val s = model.cancelCode()
    sent.value = s
    // done is only ever raised here, never cleared.
    if (s != null && s.startsWith("Подписка отменена")) done.value = true
}
