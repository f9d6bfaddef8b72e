/*
 * Both the subtitle and the tap read the same verificationPending flag of the profile given at
 * construction, so the label and the behaviour always agree. A changed status needs a new item
 * built from a fresh profile. As with the "delete" key of the account row, the string written to
 * dialog is what a reader of that state matches on.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gardelix.app.data.api.ProfileSettingsOut
import com.gardelix.app.ui.profile.MenuRow

/** Verification row of the settings list; opens the request dialog unless a request is pending. */
internal class SettingsVerificationItem(
    private val profile: ProfileSettingsOut,
    private val dialog: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        MenuRow(
            Icons.Rounded.Verified,
            "Верификация",
            if (profile.verificationPending) "Заявка на рассмотрении" else "Галочка для известных авторов",
        ) {
            // While a request is pending the tap does nothing, so this row never opens a second
            // request dialog.
            if (!profile.verificationPending) {
                // This replaces whatever dialog key the shared state held.
                dialog.value = "verify"
            }
        }
    }
}
