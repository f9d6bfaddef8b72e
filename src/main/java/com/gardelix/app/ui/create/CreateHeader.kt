/*
 * Builds the header item of the create grid. It has a top row with the token balance pill, which
 * opens the wallet, and a tasks button. Below that come a gradient badge, the title and subtitle,
 * and a pill that opens the site's guide. Every tap goes through app.nav; the only state read is
 * the profile in me. As an extension on LazyGridItemScope, it can only be called inside a lazy
 * grid item.
 */
package com.gardelix.app.ui.create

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoFixHigh
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.MeOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.accentDeep
import com.gardelix.app.ui.theme.accentLight
import com.gardelix.app.ui.theme.gold

/**
 * Header block for the create grid. Reading me.value here means this item recomposes whenever the
 * profile state changes.
 */
@Composable
internal fun LazyGridItemScope.CreateHeader(
    app: AppDeps, me: State<MeOut?>,
) {
    // The column centres each child. The top row fills the width, so its own arrangement decides
    // where its contents go.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Start keeps the balance pill at the left edge.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The balance pill is drawn only once the profile has loaded. While me.value is null
            // the row holds just the spacer and the tasks button.
            me.value?.let { profile ->
                Row(
                    Modifier
                        .clip(CircleShape)
                        .background(Sb.colors.card)
                        .border(1.dp, Sb.colors.border, CircleShape)
                        .clickable { app.nav.wallet() }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The coin icon is decorative and the number next to it carries the meaning,
                    // so it has no content description.
                    Icon(
                        Icons.Rounded.Toll, contentDescription = null,
                        modifier = Modifier.size(18.dp), tint = gold,
                    )
                    Spacer(Modifier.width(6.dp))
                    // formatCount formats the raw balance for display. No colour is set, so the
                    // text takes the ambient content colour.
                    Text(formatCount(profile.balance), style = MaterialTheme.typography.labelLarge)
                }
            }
            // Weight takes all free width, so the tasks button stays at the right edge whether or
            // not the balance pill is present.
            Spacer(Modifier.weight(1f))
            // This button is icon-only, so it carries the content description "Задания".
            IconButton(onClick = { app.nav.tasks() }) {
                Icon(
                    Icons.Rounded.CardGiftcard, contentDescription = "Задания",
                    tint = Sb.colors.text,
                )
            }
        }

        // The shadow comes before the clip so it isn't cut off. The clip precedes the background
        // so the gradient gets the rounded corners.
        Box(
            modifier = Modifier
                .size(64.dp)
                .shadow(16.dp, RoundedCornerShape(18.dp), spotColor = accent)
                .clip(RoundedCornerShape(18.dp))
                .background(Brush.linearGradient(listOf(accentLight, accentDeep)))
            ,
            contentAlignment = Alignment.Center,
        ) {
            // A 34dp icon in the 64dp box leaves a 15dp margin on each side, and white keeps it
            // readable on both ends of the gradient.
            Icon(
                Icons.Rounded.AutoFixHigh, contentDescription = null,
                modifier = Modifier.size(34.dp), tint = Color.White,
            )
        }
        // Arrangement.Top adds no gap between children, so every gap in this column comes from an
        // explicit Spacer.
        Spacer(Modifier.height(14.dp))
        Text(
            "Мастерская треков",
            style = MaterialTheme.typography.headlineLarge,
            color = Sb.colors.text,
        )
        // The column centres the text block but not its lines, so a wrapped subtitle needs its own
        // centre alignment.
        Text(
            "Создайте уникальный трек с помощью нейросети",
            style = MaterialTheme.typography.bodyMedium,
            color = Sb.colors.textMuted,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        // The clip and background come before clickable so the ripple follows the circle, and the
        // padding comes last so the whole pill is tappable. The target link is built by
        // app.siteUrl from a relative path and opened through app.nav.openUrl.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .background(Sb.colors.card)
                .border(1.dp, Sb.colors.border, CircleShape)
                .clickable { app.nav.openUrl(app.siteUrl("create/guide/")) }
                .padding(horizontal = 14.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The book icon is decorative; the label beside it describes the action.
            Icon(
                Icons.Rounded.MenuBook, contentDescription = null,
                modifier = Modifier.size(16.dp), tint = accent,
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Какой режим выбрать? Инструкция",
                style = MaterialTheme.typography.labelMedium,
                color = Sb.colors.text,
            )
        }
        // The final 8dp separates the header from whatever the grid places after it.
        Spacer(Modifier.height(8.dp))
    }
}
