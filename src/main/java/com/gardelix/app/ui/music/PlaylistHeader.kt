/*
 * Renders the top of a playlist screen as a lazy list item. It passes the cover, a kind label, the
 * title and an owner, track-count and duration subtitle into CollectionHero, and shows play
 * buttons below. The caller owns the renaming flag; this header only sets it to true.
 */
package com.gardelix.app.ui.music

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gardelix.app.data.api.PlaylistDetailOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.components.plural

@Composable
internal fun LazyItemScope.PlaylistHeader(p: PlaylistDetailOut, app: AppDeps, renaming: MutableState<Boolean>) {
    CollectionHero(
        cover = p.cover,
        kind = if (p.isDefault) "ЛЮБИМОЕ" else "ПЛЕЙЛИСТ",
        title = p.title,
        subtitle = "${p.owner.name} · ${p.tracks.size} ${plural(p.tracks.size, "трек", "трека", "треков")} · ${formatDuration(p.duration)}",
        "",
        onAuthor = remember(app, p) { { app.nav.user(p.owner.slug) } },
    ) {
        PlayButtons(p.tracks)
        // Only the owner sees the rename button, and never on the default playlist.
        if (p.isOwner && !p.isDefault) {
            Spacer(Modifier.height(12.dp))
            Pill("Переименовать", icon = Icons.Rounded.Edit, outlined = true, onClick = { renaming.value = true })
        }
    }
}
