/*
 * Shows a clickable card prompting the user to sign in, with a short explanation of why an account
 * is needed. Tapping anywhere on the card starts the login flow through app.nav.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.theme.Sb

@Composable
private fun LazyItemScope.LoginCard(app: AppDeps) {
    // The whole card is the click target, filling the row's width, so there is no separate button.
    SbCard(Modifier.fillMaxWidth(), onClick = { app.nav.login() }) {
        // 14 dp inner padding and 6 dp between the title and the explanation.
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Войдите в аккаунт", color = Sb.colors.text, fontWeight = FontWeight.SemiBold)
            // Explains that publishing points, buying videos and getting notifications need a
            // Telegram sign-in, and that a new account is created automatically.
            Text(
                "Чтобы публиковать точки, покупать видео и получать уведомления — войдите через Telegram. Новый аккаунт создаётся автоматически.",
                color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
