package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent


@Composable
private fun CancelDialog(
    current: String,
    session: Session?,
    onDismiss: () -> Unit,
    onSend: (String) -> Unit,
) {
    // remember has no key, so the reason is seeded from current only once; a later change to
    // current does not reset text the user is editing.
    var sent by remember { mutableStateOf(current) }
    var code by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }

    // Sending does not close the dialog. It stays open to show the request code, and tapping
    // outside still calls onDismiss at any stage.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            when {
                // Once sent, the confirm button only closes the dialog, so onSend runs at most
                // once per dialog instance.
                done -> TextButton(onDismiss) { Text("ОК") }
                code != null -> TextButton(onDismiss) { Text("ОК") }
                else -> TextButton(
                    onClick = {
                        onSend(sent)
                        code = generateReasonCode()
                        done = true
                    }
                ) { Text("Отправить") }
            }
        },
        dismissButton = {
            if (code == null && !done) TextButton(onDismiss) { Text("Отмена") }
        },
        title = { Text("Причина отмены") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                when {
                    done -> {
                        Text(
                            text = "Заявка отправлена успешно",
                            color = Sb.colors.textMuted,
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = "Код заявки: ${code ?: ""}",
                                color = accent,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The clipboard is read here in the composable scope because the
                            // onClick lambda below cannot read composition locals.
                            val clipboard = LocalClipboardManager.current
                            IconButton(
                                onClick = { clipboard.setText(AnnotatedString(code ?: "")) },
                                modifier = Modifier.size(20.dp),
                            ) {
                                Icon(
                                    imageVector = Icons.Default.ContentCopy,
                                    contentDescription = "Скопировать",
                                    tint = accent,
                                    modifier = Modifier.size(16.dp),
                                )
                            }
                        }
                    }
                    code != null -> {
                        Text(
                            text = "Ваш код заявки: $code",
                            fontWeight = FontWeight.SemiBold,
                        )
                        Text(
                            text = "Вы можете вернуть статус или связаться с поддержкой " +
                                    "и сопоставить код заявки",
                            color = Sb.colors.textMuted,
                        )
                    }
                    else -> {
                        // Edits stay in local state; onSend receives whatever text is in the field
                        // at the moment Send is tapped.
                        OutlinedTextField(
                            value = sent,
                            onValueChange = { sent = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Причина") },
                        )
                    }
                }
            }
        },
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun VerifyDialog(
    onDismiss: () -> Unit,
    onSend: (platform: String, link: String) -> Unit,
) {
    // The default platform is "vk". onSend receives the chip keys below, not the displayed labels.
    var platform by remember { mutableStateOf("vk") }
    var link by remember { mutableStateOf("") }

    // Send calls only onSend, never onDismiss, so the caller decides whether the dialog closes.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Sb.colors.card,
        confirmButton = {
            TextButton(
                onClick = { onSend(platform, link) },
                // Sending needs a link that looks like a web address
                enabled = link.startsWith("http"),
            ) { Text("Отправить") }
        },
        dismissButton = {
            TextButton(onDismiss) { Text("Отмена") }
        },
        title = { Text("Заявка на проверку") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = "Укажите профиль в соцсети, где у вас есть аудитория",
                    color = Sb.colors.textMuted,
                )
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Each pair is (key passed to onSend, label shown on the chip). Only one key
                    // is selected at a time.
                    listOf("vk" to "ВКонтакте", "telegram" to "Telegram", "Teletype" to "Teletype").forEach { (key, label) ->
                        FilterChip(
                            selected = platform == key,
                            onClick = { platform = key },
                            label = { Text(label) },
                        )
                    }
                }
                OutlinedTextField(
                    value = link,
                    onValueChange = { link = it.trim() },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Ссылка на профиль") },
                    singleLine = true,
                )
            }
        },
    )
}
