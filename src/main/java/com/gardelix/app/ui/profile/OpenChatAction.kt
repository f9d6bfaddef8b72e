/*
 * Asks the view model to open a dialog for the profile, then navigates to that chat with the
 * profile name, or toasts the failure message.
 */
package com.gardelix.app.ui.profile

import com.gardelix.app.data.api.ProfileOut
import com.gardelix.app.ui.AppDeps

class OpenChatAction(
    private val vm: UserViewModel,
    private val p: ProfileOut,
    private val app: AppDeps
) {
    suspend operator fun invoke() {
        vm.openDialog(p).fold(
            onSuccess = { app.nav.chat(it, p.name) },
            onFailure = {
                app.toast(it.message ?: "Не удалось открыть чат")
            }
        )
    }
}
