/*
 * Settings row for the password whose title depends on hasPassword; every tap sets dialog to
 * "password".
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Key
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gardelix.app.data.api.LoginMethodsOut
import com.gardelix.app.ui.profile.MenuRow

/* Пароль */
@Composable
internal fun LazyItemScope.PasswordRow(
    m: LoginMethodsOut,
    dialog: MutableState<String?>,
) {
    // Remembered without keys, the lambda keeps the first dialog state it captured across
    // recompositions.
    MenuRow(
        icon = Icons.Rounded.Key,
        title = if (m.hasPassword) "Сменить пароль" else "Задать пароль",
        subtitle = "Другие устройства выйдут из аккаунта",
        onClick = remember { { dialog.value = "password" } },
    )
}
