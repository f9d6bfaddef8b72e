/*
 * Draws the wallet balance card shown as one item of a lazy list. The class keeps a Compose State
 * holding the current MeOut, and invoking the object reads that state during composition. The card
 * repaints whenever the state changes, and it shows a balance of 0 while the state holds null.
 */
package com.gardelix.app.ui.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.MeOut
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accentDeep
import com.gardelix.app.ui.theme.gold

/**
 * Keeping the State itself, rather than a plain MeOut value, lets the reading of me.value inside
 * invoke be tracked by Compose. A new MeOut then redraws the card without the object being
 * rebuilt.
 */
internal class WalletItemContent(
    private val me: State<MeOut?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Clip comes before background, so the gradient follows the 24.dp rounded corners. Padding
        // comes last, so the 20.dp inset falls inside the border.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            Sb.colors.card,
                            accentDeep.copy(alpha = 0.45f),
                        ),
                    ),
                )
                .border(1.dp, Sb.colors.border, RoundedCornerShape(24.dp))
                .padding(20.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Баланс", color = Sb.colors.textMuted, style = MaterialTheme.typography.labelMedium)
                Row(
                    modifier = Modifier.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // A null content description marks the coin icon as decorative, so
                    // accessibility services skip it and announce only the texts.
                    Icon(
                        imageVector = Icons.Rounded.Toll,
                        contentDescription = null,
                        modifier = Modifier.size(34.dp),
                        tint = gold,
                    )
                    Spacer(Modifier.width(10.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        // While me.value is null, for example before the profile has loaded, the
                        // card shows formatCount(0) instead of staying empty.
                        Text(
                            formatCount(me.value?.balance ?: 0),
                            color = Sb.colors.text,
                            style = MaterialTheme.typography.displaySmall,
                        )
                        Text(
                            "токенов на балансе",
                            color = Sb.colors.textMuted,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
                // This hint is fixed text and does not change with the balance or with MeOut.
                Text(
                    "1 генерация — 2 трека. Цены режимов — в «Мастерской треков».",
                    color = Sb.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
