/*
 * Submits the form under the mode's key and reports the outcome by toast.
 */
package com.gardelix.app.ui.create

import android.content.Context
import com.gardelix.app.ui.AppDeps

internal suspend fun submitCreate(
    vm: CreateViewModel,
    mode: CreateMode,
    context: Context,
    app: AppDeps,
) {
    val error = vm.submit(mode.key, context)
    // Null from submit means success; otherwise it is the message.
    if (error == null) {
        app.toast("Генерация запущена — трек появится в медиатеке через 1–3 минуты")
        app.nav.tab("library")
    } else {
        app.toast(error)
    }
}
