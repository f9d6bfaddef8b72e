/*
 * Renders the three placeholder states a list or screen can show instead of content: empty, a
 * failed load, and loading. Each one fills the width, adds 32dp of padding and centres its
 * content. The caller's modifier comes first in each chain, so any padding the caller sets lies
 * outside the 32dp. The empty and error states add a button only when the caller supplies a
 * callback for it.
 */
package com.gardelix.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.danger

/** Пустой список: иконка, заголовок, подсказка и, если задано, кнопка действия. */
@Composable
fun EmptyState(
    icon: ImageVector? = null,
    title: String,
    hint: String? = null,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    // The spacing of 8dp applies between every pair of children, including the Spacer that comes
    // before the button.
    Column(
        modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The icon has no content description because the title below it carries the meaning.
        if (icon != null) Icon(icon, null, Modifier.size(48.dp), tint = Sb.colors.textFaint)
        Text(title, color = Sb.colors.text, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        if (hint != null) {
            Text(hint, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        }
        // The button appears only when the label and the callback are both set; if only one of
        // them is given, nothing is shown.
        if (actionLabel != null && onAction != null) {
            // The button sits 24dp below the text above it: 8dp of column spacing, this 8dp
            // spacer, then another 8dp of spacing.
            Spacer(Modifier.height(8.dp))
            AccentButton(actionLabel, onClick = onAction)
        }
    }
}

/** Ошибка загрузки с кнопкой «Повторить» (если передан [onRetry]). */
@Composable
fun ErrorState(message: String, onRetry: (() -> Unit)?, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The icon always uses the danger colour. It has no description, so the message text is
        // what gets read out.
        Icon(Icons.Rounded.ErrorOutline, null, Modifier.size(40.dp), tint = danger)
        Text(message, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // onRetry has no default, so every caller must decide on it; passing null leaves only the
        // icon and the message.
        if (onRetry != null) OutlineButton("Повторить", onClick = onRetry)
    }
}

/** Индикатор загрузки по центру. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // The Box centres the spinner horizontally; its height is the spinner plus the padding.
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = accent)
    }
}
