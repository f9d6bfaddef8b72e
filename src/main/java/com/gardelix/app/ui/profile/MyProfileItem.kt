/*
 * Shows the current user's profile summary as one rounded card for a lazy list, reading every
 * value from the MeOut passed in and navigating through AppDeps. Content is an extension on
 * LazyItemScope, so it can only be called inside a lazy list item. The card has three tap targets:
 * the card itself opens the user's page by slug, and the two stat boxes carry their own handlers
 * that open the wallet and the game.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Stars
import androidx.compose.material.icons.rounded.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.MeOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.AuthorName
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.StatBox
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.accentDeep
import com.gardelix.app.ui.theme.gold

/** Hero-карточка своего профиля: аватар, имя, слаг, балансы. Тап → мой профиль. */
private class MyProfileItem(private val app: AppDeps, private val user: MeOut) {
    /**
     * Holds no state of its own, so the card always reflects the MeOut it was constructed with.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Modifier order matters here: clip comes before background, so the gradient and the click
        // ripple stay inside the 24dp corners. clickable comes before padding, so the 18dp inset
        // area is tappable too. The gradient runs from the card colour to accentDeep at 35% alpha.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(
                    Brush.linearGradient(listOf(Sb.colors.card,
                        accentDeep.copy(alpha = 0.35f)))
                )
                .border(1.dp, Sb.colors.border, RoundedCornerShape(24.dp))
                .clickable { app.nav.user(user.slug) }
                .padding(18.dp),
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Avatar(user.avatar, user.name, 64.dp)
                    Spacer(Modifier.width(14.dp))
                    // weight(1f) gives the name column all the width left after the 64dp avatar
                    // and 14dp gap, which pushes the arrow to the right edge.
                    Column(Modifier.weight(1f)) {
                        AuthorName(
                            name = user.name,
                            isVerified = user.isVerified,
                            color = Sb.colors.text,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // The slug gets an "@" prefix, so a slug of "anna" is shown as "@anna".
                        Text(
                            "@${user.slug}",
                            color = Sb.colors.textMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The arrow only hints that the card is tappable; its content description
                    // gives screen readers the target.
                    Icon(
                        Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                        contentDescription = "Мой профиль",
                        tint = Sb.colors.textMuted,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // Both boxes use weight(1f), so they split the row width equally after the 10dp
                // gap.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The token balance goes through formatCount, and tapping this box opens the
                    // wallet rather than the profile.
                    StatBox(
                        icon = Icons.Rounded.Toll,
                        value = formatCount(user.balance),
                        label = "токенов",
                        color = gold,
                        modifier = Modifier.weight(1f),
                        background = Sb.colors.background.copy(alpha = 0.5f),
                        onClick = { app.nav.wallet() },
                    )
                    // The bonus points use the accent colour, and tapping this box opens the game
                    // screen.
                    StatBox(
                        icon = Icons.Rounded.Stars,
                        value = formatCount(user.bonusPoints),
                        label = "баллов",
                        color = accent,
                        modifier = Modifier.weight(1f),
                        background = Sb.colors.background.copy(alpha = 0.5f),
                        onClick = { app.nav.game() },
                    )
                }
            }
        }
    }
}
