/*
 * Account-deletion row of the settings list, drawn as one MenuRow in the danger tint with a
 * warning subtitle. Its tap writes the key "delete" into the dialog state passed at construction.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gardelix.app.ui.profile.MenuRow
import com.gardelix.app.ui.theme.danger

/**
 * This row only sets the shared dialog state. Whatever reads dialog decides what to show.
 */
internal class DeleteAccountItem internal constructor(private val dialog: MutableState<String?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val icon = Icons.Rounded.DeleteForever
        val tint = danger
        // Opens the account deletion confirmation dialog
        val onClick: () -> Unit = remember {
            {
                // remember has no key, so this writes to the MutableState captured on first
                // composition, even if a different one is passed later.
                dialog.value = "delete"
            }
        }
        // The danger tint marks the row as destructive, the same tint the sign-out row uses.
        MenuRow(icon, "Удалить аккаунт", "Навсегда: треки, профиль и переписка", tint, onClick = onClick)
    }
}
