package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb

/**
 * Only collects input: onSave gets the current, new and repeated values as typed, unchecked for
 * match here. Save stays disabled while the new password is empty.
 */
@Composable
private fun PasswordDialog(hasPassword: Boolean, onDismiss: () -> Unit, onSave: (String,String,String)->Unit) {
    // Remembered text survives recomposition and is dropped once the dialog leaves composition.
    var cur by remember { mutableStateOf("") }; var pass by remember { mutableStateOf("") }; var conf by remember { mutableStateOf("") }
    val c = Sb.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick={ onSave(cur,pass,conf) }, enabled=pass.isNotEmpty()) { Text("Сохранить") } },
        dismissButton = { TextButton(onClick=onDismiss) { Text("Отмена") } },
        title = { Text(if (hasPassword) "Новый пароль" else "Задать пароль") },
        text = { Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // Hidden when no password exists, so cur reaches onSave still empty.
            if (hasPassword) SecretField("Текущий пароль", cur) { cur = it }
            SecretField("Новый пароль", pass) { pass = it }
            SecretField("Повторите пароль", conf) { conf = it }
        } },
        containerColor = c.card
    )
}
