/*
 * Draws track covers, list rows and tiles for Compose screens. It reads the shared player state
 * and, for rows, the local like marks from LocalApp. A track counts as current when its id equals
 * the player's trackId, and that decides the accent highlight and which overlay PlayableCover
 * shows. TrackRow lays the local marks over the track before it draws the row or starts playback,
 * while TrackCard uses the track as given and sends taps to the track or author page. Meta draws
 * the small icon and text pairs used for duration and play count.
 */
package com.gardelix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccessTime
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.like

/** Обложка, на которой по центру — большая кнопка воспроизведения. */
@Composable
fun PlayableCover(
    url: String?, isCurrent: Boolean, isPlaying: Boolean,
    modifier: Modifier = Modifier, radius: Dp = 12.dp, showButton: Boolean = true,
) {
    // The cover fills this Box, so the caller's modifier has to give it a size. Both overlays are
    // centred on top of the cover.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Cover(url = url, modifier = Modifier.fillMaxSize(), radius = radius)
        // The current track wins over showButton. It gets a darkened overlay clipped to the same
        // corner radius with EqualizerBars, which also receives isPlaying, so the play badge never
        // shows for the current track.
        if (isCurrent) {
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(radius))
                    .background(Color.Black.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center,
            ) { EqualizerBars(Modifier.size(width = 20.dp, height = 18.dp), Color.White, isPlaying) }
        } else if (showButton) {
            // The badge is 46% of the box and the icon is 70% of the badge. For a 160 dp cover
            // that gives a circle of about 73.6 dp and an icon of about 51.5 dp.
            Box(
                Modifier
                    .fillMaxSize(0.46f)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.40f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Rounded.PlayArrow, "Слушать",
                    Modifier.fillMaxSize(0.7f), Color.White,
                )
            }
        }
    }
}

/**
 * Ряд трека. [index] (если задан) — номер в чарте; первые три выделены
 * акцентом. Нажатие по строке запускает трек в очереди [queue].
 */
@Composable
fun TrackRow(
    track: TrackOut,
    queue: List<TrackOut>,
    modifier: Modifier = Modifier,
    index: Int? = null,
    showLike: Boolean = true,
    onOpen: (() -> Unit)? = null,
) {
    val app = LocalApp.current
    val player by app.player.state.collectAsStateWithLifecycle()
    val marks by app.actions.marks.collectAsStateWithLifecycle()
    // If marks has an entry for this id, only likes and isLiked are replaced by the local mark.
    // Otherwise the track is used as passed. For example, a server isLiked of false with a local
    // liked mark shows a filled heart.
    val t = marks[track.id]?.let { track.copy(likes = it.likes, isLiked = it.liked) } ?: track
    // The match is by id, so the same track is highlighted in every list where it appears.
    val isCurrent = player.trackId == track.id
    // The menu-open flag belongs to this row's composition and is lost when the row leaves
    // composition.
    var menu by remember { mutableStateOf(false) }

    // Each queued track is passed through app.actions.withMarks so the player gets the same local
    // marks as the row. Playback starts from t, the marked copy. The click lambda is keyed on t,
    // so a like change rebuilds it.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (isCurrent) Sb.colors.accentSoft else Color.Transparent)
            .clickable(onClick = remember(app, queue, t) { { app.player.play(queue.map { app.actions.withMarks(it) }, t) } })
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Rows with no index get no number column and no fixed 26 dp offset. Any index up to 3 is
        // drawn in the accent colour.
        if (index != null) {
            Text(
                index.toString(),
                Modifier.width(26.dp),
                color = if (index <= 3) accent else Sb.colors.textFaint,
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // showButton is false, so a row that is not current shows only the cover, while the
        // current row shows the equalizer overlay.
        PlayableCover(
            t.cover, isCurrent, player.isPlaying,
            Modifier.size(52.dp), radius = 10.dp, showButton = false,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column the width left over, so the like and menu buttons keep
        // their size. When onOpen is set, a tap on the text opens instead of playing, because the
        // inner clickable takes the tap before the row's clickable.
        Column(
            Modifier
                .weight(1f)
                .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier),
        ) {
            Text(
                t.title,
                color = if (isCurrent) accent else Sb.colors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            AuthorName(t.author.name, t.author.isVerified)
            Row(Modifier.padding(top = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Meta(Icons.Rounded.AccessTime, formatDuration(t.duration))
                Spacer(Modifier.width(10.dp))
                Meta(Icons.Rounded.Headphones, formatCount(t.plays))
            }
        }
        if (showLike) {
            // The toggle runs only through app.requireLogin. Because the lambda is keyed on t, it
            // always hands toggleLike the copy with the current local mark, not a copy from before
            // the change.
            IconButton(onClick = remember(app, t) { { app.requireLogin { app.actions.toggleLike(t) } } }) {
                Icon(
                    if (t.isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    "Лайк",
                    tint = if (t.isLiked) like else Sb.colors.textFaint,
                )
            }
        }
        // This Box holds the menu button and TrackMenu together. TrackMenu gets the marked copy t
        // and the flag that the button sets and onDismiss clears.
        Box(contentAlignment = Alignment.TopStart) {
            // No keys are needed here, because the lambda only writes the remembered menu state.
            IconButton(onClick = remember { { menu = true } }) { TrackMenuIcon() }
            TrackMenu(track = t, expanded = menu, onDismiss = remember { { menu = false } })
        }
    }
}

/**
 * The icon has a null content description, so accessibility services read only the text. Both the
 * icon and the text use the same colour, textFaint by default.
 */
@Composable
fun Meta(icon: ImageVector, text: String, color: Color = Sb.colors.textFaint) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(12.dp), color)
        Spacer(Modifier.width(3.dp))
        Text(text, color = color, style = MaterialTheme.typography.labelSmall)
    }
}

/** Плитка трека (обложка + название + автор). */
@Composable
fun TrackCard(track: TrackOut, queue: List<TrackOut>, modifier: Modifier = Modifier, width: Dp? = 150.dp) {
    // Unlike TrackRow, the tile does not apply local like marks. Its current-track check is the
    // same id comparison with player.trackId.
    val app = LocalApp.current
    val player by app.player.state.collectAsStateWithLifecycle()
    val isCurrent = player.trackId == track.id
    Column(modifier.cardWidth(width)) {
        // Тап по обложке — открыть страницу трека (плеер по кнопке снизу справа).
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clickable(onClick = remember(app, track) { { app.nav.track(track.id) } }),
        ) {
            // showButton is false because the tile has its own play button in the bottom-right
            // corner.
            PlayableCover(
                track.cover, isCurrent, player.isPlaying, Modifier.fillMaxSize(),
                radius = 16.dp, showButton = false,
            )
            // The 38 dp accent circle sits 8 dp inside the cover's bottom-right corner. Its
            // clickable is nested inside the cover's clickable, so a tap here calls
            // app.player.play(queue, track) instead of opening the track page. The queue is passed
            // without withMarks.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .size(38.dp)
                    .shadow(8.dp, CircleShape, spotColor = accent)
                    .clip(CircleShape)
                    .background(accent)
                    .clickable(onClick = remember(app, queue, track) { { app.player.play(queue, track) } }),
                contentAlignment = Alignment.Center,
            ) {
                // Pause shows only when this tile's track is current and playing. The click still
                // calls play with this queue and track in every state.
                Icon(
                    if (isCurrent && player.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    "Слушать", Modifier.size(22.dp), Color.White,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // The title opens the same track page as the cover.
        Text(
            track.title,
            color = if (isCurrent) accent else Sb.colors.text,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.clickable(onClick = remember(app, track) { { app.nav.track(track.id) } }),
        )
        // Тап по нику автора из любой плитки — сразу на страницу автора.
        AuthorName(
            track.author.name, track.author.isVerified,
            modifier = Modifier.clickable(onClick = remember(app, track) { { app.nav.user(track.author.slug) } }),
        )
    }
}
