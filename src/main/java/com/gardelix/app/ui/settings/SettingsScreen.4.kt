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
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb

// Password fields are shown only when the account has no password yet.
@Composable
private fun EmailDialog(
    hasPassword: Boolean,
    onDismiss: () -> Unit,
    onSave: (String, String, String) -> Unit,
) {
    // Fields start empty each time the dialog enters composition. remember keeps them only across
    // recompositions.
    var email by remember { mutableStateOf("") }
    // With password fields hidden, pass and conf stay empty but are still passed to onSave.
    var pass by remember { mutableStateOf("") }
    var conf by remember { mutableStateOf("") }
    val colors = Sb.colors
    // Save needs only an '@' in the email. Passwords are not compared here, so onSave gets both as
    // typed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(email, pass, conf) }, enabled = email.contains('@')) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        title = { Text("Email для будущего восстановления") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Trimming on every change drops edge spaces as typed: " a@b " becomes "a@b".
                OutlinedTextField(email, { email = it.trim() }, Modifier.fillMaxWidth(),
                    label = { Text("Email") }, singleLine = true)
                if (!hasPassword) {
                    SecretField("Пароль", pass) { pass = it }
                    SecretField("Повторите пароль", conf) { conf = it }
                }
                Text(
                    "Пришлём письмо со ссылкой — почта подключится после перехода по ней",
                    style = MaterialTheme.typography.bodySmall, color = colors.textMuted,
                )
            }
        },
        containerColor = colors.card,
    )
}
