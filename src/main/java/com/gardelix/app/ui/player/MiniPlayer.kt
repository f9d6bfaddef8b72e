/*
 * Shows a compact player bar for the track the shared player currently holds, and nothing when it
 * holds none. The bar reads the player's state flow and passes the raw track through the app's
 * actions to get the display data. The like, play/pause and skip buttons call back into the player
 * and actions. A tap anywhere else on the card calls onOpen. A thin line under the row draws the
 * progress from the same state.
 */
package com.gardelix.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.gardelix.app.ui.components.AuthorName
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.like

@Composable
fun MiniPlayer(onOpen: () -> Unit) {
    // Every action in the bar goes through the app object that LocalApp supplies, including the
    // player, the actions and the login check.
    val app = LocalApp.current
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started, so each
    // new state recomposes the bar only while it can be seen.
    val state by app.player.state.collectAsStateWithLifecycle()
    // When track is null, the early return makes the composable emit nothing, so the whole bar
    // disappears instead of showing an empty card.
    val playing = state.track ?: return
    // Title, cover, author and like state come from withMarks, not from the raw playing track.
    val track = app.actions.withMarks(playing)

    // The outer Box fills the padding with the surface colour, so the card looks inset by 8dp on
    // the sides and 6dp on the top and bottom.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Sb.colors.surface)
            .padding(horizontal = 8.dp, vertical = 6.dp),
    ) {
        // The clip comes before background and clickable so that the fill and the ripple follow
        // the 16dp rounded corners. The inner buttons handle their own taps, so only the rest of
        // the card calls onOpen.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Sb.colors.card)
                .clickable(onClick = onOpen),
        ) {
            Row(
                modifier = Modifier
                    .padding(start = 8.dp, top = 8.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Cover(track.cover, Modifier.size(44.dp), radius = 10.dp)
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column the width left over after the fixed 44dp cover
                // and the buttons, so a long title is cut with an ellipsis instead of pushing the
                // buttons off.
                Column(modifier = Modifier.weight(1f)) {
                    Text(track.title, color = Sb.colors.text, style = MaterialTheme.typography.titleSmall,
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    AuthorName(track.author.name, track.author.isVerified)
                }
                // Лайк
                IconButton(onClick = { app.requireLogin { app.actions.toggleLike(track) } }) {
                    // The filled heart and the like tint appear only when isLiked is true on the
                    // marked track. A tap reaches toggleLike only through app.requireLogin.
                    Icon(
                        if (track.isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                        "Лайк",
                        tint = if (track.isLiked) like else Sb.colors.textMuted,
                    )
                }
                // Пауза / Плей
                Box(
                    modifier = Modifier.size(40.dp).clip(CircleShape).background(accent)
                        .clickable { app.player.toggle() },
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon and its description both switch on state.isPlaying, so the button
                    // shows Pause while playing and Play otherwise.
                    Icon(
                        if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                        if (state.isPlaying) "Пауза" else "Играть",
                        tint = Color.White,
                    )
                }
                // Следующий
                IconButton(onClick = { app.player.next() }, enabled = state.hasNext) {
                    // When hasNext is false the button is disabled, and the textFaint tint shows
                    // that it is inactive.
                    Icon(
                        Icons.Rounded.SkipNext, "Следующий",
                        tint = if (state.hasNext) Sb.colors.text else Sb.colors.textFaint,
                    )
                }
            }
            // Тонкая полоса прогресса под мини-плеером
            LinearProgressIndicator(
                progress = { state.progress },
                modifier = Modifier.fillMaxWidth().height(2.dp),
                color = accent,
                trackColor = Sb.colors.border,
                drawStopIndicator = {},
            )
        }
    }
}
