package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb
import kotlinx.coroutines.launch

// Cancel flow: first request a confirmation code, then confirm it.
@Composable
private fun CancelDialog(vm: SettingsViewModel, onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // sent doubles as the phase marker: null until a code is requested, then the server or error
    // message shown in place of the intro text.
    var sent by remember { mutableStateOf<String?>(null) }
    var code by remember { mutableStateOf("") }
    var done by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Sb.colors.card,
        title = { Text("Отключить автопродление?") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    sent ?: "Оплаченный период доживёт до конца, дальше списаний не будет. Для подтверждения пришлём код.",
                    color = Sb.colors.textMuted,
                )
                // The code field appears only between the request and a successful confirmation.
                if (sent != null && !done) {
                    OutlinedTextField(
                        value = code,
                        onValueChange = { code = it.take(6) },
                        singleLine = true,
                        label = { Text("Код из мессенджера") },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            if (done) {
                TextButton(onClick = onDismiss) { Text("Готово") }
            } else if (sent == null) {
                // When the reply says no confirmation is required, done is set at once, so the
                // code field is skipped and only "Готово" remains.
                TextButton(onClick = { scope.launch { vm.requestCancelCode()
                    .onSuccess { sent = it.message; done = !it.confirmRequired }
                    .onFailure { sent = "Не удалось: ${it.message}" } } }) { Text("Выслать код") }
            } else {
                // Confirm unlocks at 4 characters, while input is capped at 6, so codes of 4 to 6
                // characters are accepted.
                TextButton(enabled = code.length >= 4, onClick = { scope.launch { vm.confirmCancel(code)
                    .onSuccess { sent = it.message; done = true; code = "" }
                    .onFailure { sent = "Не удалось: ${it.message}" } } }) { Text("Подтвердить") }
            }
        },
        dismissButton = { if (!done) TextButton(onClick = onDismiss) { Text("Отмена") } },
    )
}
