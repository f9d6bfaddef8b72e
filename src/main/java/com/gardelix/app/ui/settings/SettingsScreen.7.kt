package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb

// Account deletion confirmation: asks for the password, or a typed confirmation when the
// account has no password.
@Composable
private fun DeleteDialog(
    hasPassword: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (password: String, code: String) -> Unit,
) {
    // One field value serves both modes. It is remembered without a key, so a change of
    // hasPassword keeps whatever was typed.
    var input by remember { mutableStateOf("") }

    // Confirm stays disabled until the input has a non-blank character. The text is then passed
    // untrimmed, as the password or as the code, with an empty string in the other argument.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { if (hasPassword) onConfirm(input, "") else onConfirm("", input) },
                enabled = input.isNotBlank(),
            ) { Text("Удалить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Удалить аккаунт", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The warning is shown above both input kinds.
                Text(
                    "Это необратимо: треки, альбомы, плейлисты, комментарии, подписки, " +
                        "переписка и профиль будут удалены, остаток токенов сгорит, " +
                        "автопродление отключится. Сведения о платежах хранятся 5 лет по закону о бухучёте.",
                    color = Sb.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Only one of the two inputs is shown, and both write to the same input.
                if (hasPassword) {
                    SecretField("Пароль", input) { input = it }
                } else {
                    OutlinedTextField(
                        value = input,
                        onValueChange = { input = it },
                        label = { Text("Подтвердите удаление (напишите: УДАЛИТЬ)") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        containerColor = Sb.colors.card,
    )
}
