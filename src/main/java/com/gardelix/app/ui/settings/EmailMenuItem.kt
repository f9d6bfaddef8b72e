/*
 * Settings row showing the linked email and its status; tapping opens the "email" dialog only
 * while the email is missing or unverified.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mail
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gardelix.app.data.api.LoginMethodsOut
import com.gardelix.app.ui.profile.MenuRow

/* Почта */
@Composable
internal fun LazyItemScope.EmailRow(
    m: LoginMethodsOut,
    dialog: MutableState<String?>,
) {
    // The click lambda is remembered keyed on m, so it is rebuilt when the login methods change.
    MenuRow(
        icon = Icons.Rounded.Mail,
        title = m.email.ifBlank { "Почта не подключена" },
        subtitle = when {
            // A blank email wins, so emailVerified is ignored when no address is set.
            m.email.isBlank() -> "Добавьте почту, чтобы не потерять аккаунт"
            m.emailVerified -> "Подтверждена"
            else -> "Не подтверждена"
        },
        onClick = remember(m) { { if (m.email.isBlank() || !m.emailVerified) dialog.value = "email" } },
    )
}
