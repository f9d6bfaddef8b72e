/*
 * Draws the header of the track page over a gradient based on the cover colour: the cover, title,
 * meta tags, genre chips, stat and album pills, the author card, the play button and a row of
 * action icons. It reads from two sources. Like and repost flags and counts come from track, which
 * carries the app-wide marks, and are toggled through app.actions. Dislike, download permission
 * and follow state come from detail and change through TrackViewModel actions. Tapping the cover
 * or the main button plays a queue holding only this track. Actions that need an account go
 * through app.requireLogin, and coroutine work runs in the scope passed in.
 */
package com.gardelix.app.ui.music

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material.icons.rounded.ThumbDown
import androidx.compose.material.icons.rounded.ThumbDownOffAlt
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.player.PlayerState
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.AppDialog
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.like
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The opt-in is needed for `FlowRow`.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun LazyItemScope.TrackHero(
    coverColor: State<Color>,
    app: AppDeps,
    detail: TrackDetailOut,
    track: TrackOut,
    scope: CoroutineScope,
    vm: TrackViewModel,
    isCurrent: Boolean,
    playerState: State<PlayerState>,
    context: Context,
) {
    // `coverColor` is read here as State, so a change in the colour redraws the gradient,
    // which fades into the theme background.
    Box(
        Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(coverColor.value, Sb.colors.background),
                ),
            ),
    ) {
        // The 56dp top padding is added below the status bar inset, not inside it.
        Column(
            Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(top = 56.dp, start = 20.dp, end = 20.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // artwork
            Box(
                Modifier
                    .size(230.dp)
                    .shadow(24.dp, RoundedCornerShape(20.dp))
                    .clickable { app.player.play(listOf(track), track) },
            ) {
                // The cover uses the same 20dp radius as the shadow's shape, so their corners line
                // up.
                Cover(detail.cover, Modifier.fillMaxSize(), radius = 20.dp)
            }

            Spacer(Modifier.height(18.dp))
            // No click handler is passed; the pill only labels the page.
            Pill("ТРЕК", active = true)
            Spacer(Modifier.height(10.dp))
            // The column centres the text box, but a long title that wraps would still align its
            // lines to the start without TextAlign.Center.
            Text(
                detail.title,
                style = MaterialTheme.typography.headlineLarge,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            // spacedBy with CenterHorizontally keeps 12dp gaps and centres every wrapped line of
            // tags.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            ) { TrackTags(detail) }
            // When there are no genres, both the spacer and the row are left out, so no empty gap
            // remains.
            if (detail.genres.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                // A LazyRow lets a long genre list scroll sideways inside the header instead of
                // wrapping.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Lazy list keys must be unique, so two genres with the same slug would fail
                    // here. Navigation passes the slug together with the genre name.
                    items(detail.genres, key = { it.slug }) { g ->
                        GenreChip(g.name, GenreNavAction(app, g))
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) { TrackLinks(detail, track) }

            // Following the author needs a login. The follow call then runs in `scope`, not in the
            // click handler.
            Spacer(Modifier.height(18.dp))
            // Author card
            AuthorCard(detail) { app.requireLogin { scope.launch { FollowToggleAction(vm, detail, app).run() } } }

            Spacer(Modifier.height(18.dp))
            // The label and the icon below use the same check, so "Пауза" shows only while this
            // track is the current one and is playing. The click handler is the same in both
            // states.
            val playLabel = if (isCurrent && playerState.value.isPlaying) "Пауза" else "Слушать"
            // What play does when this track is already current, whether pause or restart, is left
            // to app.player.
            AccentButton(
                playLabel,
                onClick = { app.player.play(listOf(track), track) },
                modifier = Modifier.fillMaxWidth(),
                icon = if (isCurrent && playerState.value.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
            )

            Spacer(Modifier.height(12.dp))
            // Action bar
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // Like and repost state comes from `track`, but dislike state comes from `detail`.
                // The two are read separately.
                ActionIcon(
                    if (track.isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    formatCount(track.likes),
                    if (track.isLiked) like else null,
                ) { app.requireLogin { app.actions.toggleLike(track) } }
                // Dislike shows no count, so its label is an empty string.
                ActionIcon(
                    if (detail.isDisliked) Icons.Rounded.ThumbDown else Icons.Rounded.ThumbDownOffAlt,
                    "",
                    if (detail.isDisliked) accent else null,
                ) { app.requireLogin { scope.launch { DislikeToggleAction(vm, detail, app).run() } } }
                // Repost shares the accent tint with dislike, while like uses its own like colour.
                ActionIcon(
                    Icons.Rounded.Repeat,
                    formatCount(track.reposts),
                    if (track.isReposted) accent else null,
                ) { app.requireLogin { app.actions.toggleRepost(track) } }
                // After login, this opens the add-to-playlist dialog with the marked track.
                ActionIcon(Icons.AutoMirrored.Rounded.PlaylistAdd, "") {
                    app.requireLogin { app.showDialog(AppDialog.AddToPlaylist(track)) }
                }
                // Sharing works without a login.
                ActionIcon(Icons.Rounded.Share, "") { app.nav.share(detail.title, detail.shareUrl) }
                // Download appears only when `detail.canDownload` is set. Unlike like, dislike,
                // repost and add-to-playlist, it is not wrapped in `requireLogin`.
                if (detail.canDownload) {
                    // DownloadAction gets the context handed down from TrackDetailContent, since
                    // this composable does not read LocalContext itself.
                    ActionIcon(Icons.Rounded.Download, "") {
                        scope.launch { DownloadAction(vm, context, detail, app).run() }
                    }
                }
            }
        }
    }
}
