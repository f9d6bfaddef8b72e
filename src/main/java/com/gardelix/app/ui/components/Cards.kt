/*
 * Compose components that show albums, playlists, artists and users as tappable cards and rows.
 * Each one reads the app object from LocalApp and sends taps to its navigator using the item's id
 * or slug. Album and playlist cards share one layout: a square cover, a one-line title and a muted
 * subtitle whose count word comes from plural, with the width set by cardWidth. ArtistCard also
 * collects the signed-in user from app.auth.me to choose between a follow button and a label.
 */
package com.gardelix.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.ArtistOut
import com.gardelix.app.data.api.AuthorOut
import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb

/* ─── Two-line rich cards for albums and playlists ──────────────────────── */

@Composable
fun AlbumCard(album: AlbumOut, modifier: Modifier = Modifier, width: Dp? = 150.dp) {
    // CompositionLocals can only be read during composition, so the app is captured here for the
    // non-composable click lambda below.
    val app = LocalApp.current
    Column(
        modifier
            .cardWidth(width)
            .clickable { app.nav.album(album.id) },
    ) {
        // fillMaxWidth followed by aspectRatio(1f) makes the cover square at the card's width, so
        // the default 150dp gives a 150×150 cover with 16dp rounding.
        Cover(album.cover, Modifier.fillMaxWidth().aspectRatio(1f), 16.dp)
        Spacer(Modifier.height(8.dp))
        Text(album.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
        // The subtitle joins the author name and the track count with a middle dot and is cut to
        // one line with an ellipsis.
        Text(
            "${album.author.name} · ${album.tracksCount} ${plural(album.tracksCount, "трек", "трека", "треков")}",
            color = Sb.colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun PlaylistCard(playlist: PlaylistOut, modifier: Modifier = Modifier, width: Dp? = 150.dp) {
    val app = LocalApp.current
    Column(
        modifier
            .cardWidth(width)
            .clickable { app.nav.playlist(playlist.id) },
    ) {
        Cover(playlist.cover, Modifier.fillMaxWidth().aspectRatio(1f), 16.dp)
        Spacer(Modifier.height(8.dp))
        Text(playlist.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
        // This subtitle has no maxLines, so unlike the album card's it can wrap.
        Text(
            "${playlist.tracksCount} ${plural(playlist.tracksCount, "трек", "трека", "треков")}",
            color = Sb.colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
fun ArtistCard(artist: ArtistOut, onFollow: (ArtistOut) -> Unit, modifier: Modifier = Modifier) {
    val app = LocalApp.current
    // me is null when nobody is signed in, which makes the id comparison below false, so the
    // follow button shows.
    val me by app.auth.me.collectAsStateWithLifecycle()
    // This card uses a fixed 156dp width instead of cardWidth. A tap anywhere outside the button
    // opens the artist's profile by slug.
    SbCard(modifier.width(156.dp), onClick = { app.nav.user(artist.slug) }, padding = PaddingValues(12.dp)) {
        Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Avatar(artist.avatar, artist.name, 72.dp)
            Spacer(Modifier.height(10.dp))
            AuthorName(artist.name, artist.isVerified, color = Sb.colors.text, style = MaterialTheme.typography.titleSmall)
            Text(
                "${formatCount(artist.followers)} ${plural(artist.followers, "подписчик", "подписчика", "подписчиков")}",
                color = Sb.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(10.dp))
            if (me?.id == artist.id) {
                // The 34dp fixed-height box gives the label slot a set height when the button is
                // not shown.
                Box(Modifier.height(34.dp), contentAlignment = Alignment.Center) {
                    Text("Это вы", color = Sb.colors.textFaint, style = MaterialTheme.typography.labelMedium)
                }
            } else {
                // The follow action is wrapped in app.requireLogin rather than calling onFollow
                // directly.
                FollowButton(
                    following = artist.isFollowing,
                    onClick = { app.requireLogin { onFollow(artist) } },
                    compact = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/* ─── User row ──────────────────────────────────────────────────────────── */

@Composable
fun UserRow(
    user: AuthorOut,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    trailing: @Composable () -> Unit = {},
) {
    val app = LocalApp.current
    // clickable comes before padding, so the touch area includes the 20dp/10dp padding around the
    // row.
    Row(
        modifier
            .fillMaxWidth()
            .clickable { app.nav.user(user.slug) }
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Avatar(user.avatar, user.name, 46.dp)
        // weight(1f) gives the name column all the width left over, which pushes trailing to the
        // row's end.
        Column(Modifier.weight(1f)) {
            AuthorName(user.name, user.isVerified, color = Sb.colors.text, style = MaterialTheme.typography.titleSmall)
            if (subtitle != null) {
                Text(subtitle, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        trailing()
    }
}

/**
 * A null width fills the parent's width, while a given Dp fixes the width, for example the 150dp
 * default.
 */
fun Modifier.cardWidth(width: Dp?) = if (width != null) this.width(width) else fillMaxWidth()

@Composable
fun BottomSpace() {
    // This adds a fixed 24dp of blank vertical space.
    Spacer(Modifier.height(24.dp))
}
