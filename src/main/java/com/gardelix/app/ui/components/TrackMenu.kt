/*
 * Builds the overflow menu for one track, using the app object from LocalApp for navigation,
 * sharing, dialogs and login state. Each item calls onDismiss before its action, so the menu
 * closes before the app moves to another screen or opens a dialog. The playlist and report actions
 * are wrapped in requireLogin before their dialogs are shown. The report item is hidden only when
 * the signed-in user's id equals the author's id, so it stays visible when nobody is signed in.
 */
package com.gardelix.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Share
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDialog
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb

/** Меню действий трека. */
@Composable
fun TrackMenu(track: TrackOut, expanded: Boolean, onDismiss: () -> Unit) {
    val app = LocalApp.current
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        containerColor = Sb.colors.cardElevated,
    ) {
        MenuItem("Открыть трек", Icons.Rounded.Album) {
            onDismiss(); app.nav.track(track.id)
        }
        MenuItem("Автор: ${track.author.name}", Icons.Rounded.Person) {
            onDismiss(); app.nav.user(track.author.slug)
        }
        MenuItem("Добавить в плейлист", Icons.AutoMirrored.Rounded.PlaylistAdd) {
            onDismiss()
            app.requireLogin { app.showDialog(AppDialog.AddToPlaylist(track)) }
        }
        MenuItem("Поделиться", Icons.Rounded.Share) {
            // The share target gets the track title and a site URL built from the path
            // track/<id>/.
            onDismiss(); app.nav.share(track.title, app.siteUrl("track/${track.id}/"))
        }
        val me = app.auth.me.value
        if (me == null || me.id != track.author.id) {
            MenuItem("Пожаловаться", Icons.Rounded.Flag) {
                onDismiss()
                app.requireLogin {
                    app.showDialog(AppDialog.Report("track", track.id, track.title))
                }
            }
        }
    }
}

/**
 * This is the shared row style: themed text with a muted leading icon. The null contentDescription
 * leaves the icon undescribed for accessibility, so only the label is announced.
 */
@Composable
fun MenuItem(text: String, icon: ImageVector, onClick: () -> Unit) {
    DropdownMenuItem(
        text = { Text(text, color = Sb.colors.text) },
        onClick = onClick,
        leadingIcon = {
            Icon(icon, contentDescription = null, tint = Sb.colors.textMuted)
        },
    )
}
