/*
 * Draws an album header's action area as a composable function object, so an instance can go where
 * a composable lambda is expected. Every viewer gets play buttons plus like and share pills, and
 * owners also get publish, add-track and edit pills. View-model calls go through runAlbumAction,
 * which launches them in the given scope and toasts any message they return. The adding and
 * editing flags belong to the caller and are only set to true here.
 */
package com.gardelix.app.ui.music

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.AlbumDetailOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Pill
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Album header actions: play buttons, like/share row and, for the owner, publish/add/edit pills.
internal class AlbumActionsContent(
    private val album: AlbumDetailOut,
    private val app: AppDeps,
    private val scope: CoroutineScope,
    private val vm: AlbumViewModel,
    private val adding: MutableState<Boolean>,
    private val editing: MutableState<Boolean>,
) : @Composable () -> Unit {
    /**
     * Opt-in is required because FlowRow is an experimental layout.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke() {
        PlayButtons(album.tracks)
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The pill's text is the like count, and its heart is filled when the album is already
            // liked.
            Pill("${album.likes}", Modifier, icon = if (album.isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, active = false, true, onClick = { toggleLikeOrLogin(app, vm, album, scope) })
            // The link path comes from the album id with a trailing slash, so id 42 gives
            // "album/42/" before siteUrl turns it into a full address.
            Pill("Поделиться", Modifier, icon = Icons.Rounded.Share, active = false, true, onClick = { app.nav.share(album.title, app.siteUrl("album/${album.id}/")) })
        }
        if (album.isOwner) {
            Spacer(Modifier.height(12.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Shown only while the album is unpublished; any string publish returns is shown
                // as a toast.
                if (!album.isPublished) Pill("Опубликовать", active = true, icon = Icons.Rounded.Public, onClick = { runAlbumAction(scope, app) { vm.publish() } })
                Pill("Трек", Modifier, icon = Icons.Rounded.Add, active = false, true, onClick = { openAddPanel(vm, adding) })
                Pill("Изменить", Modifier, icon = Icons.Rounded.Edit, active = false, true, onClick = { editing.value = true })
            }
        }
    }

    private fun toggleLikeOrLogin(
        app: AppDeps,
        vm: AlbumViewModel,
        album: AlbumDetailOut,
        scope: CoroutineScope,
    ) {
        // The like toggle goes to app.requireLogin instead of running directly.
        app.requireLogin {
            runAlbumAction(scope, app) {
                vm.toggleLike(album)
            }
        }
    }

    private fun openAddPanel(vm: AlbumViewModel, adding: MutableState<Boolean>) {
        // The panel is flagged open first, and the library load is requested afterwards.
        adding.value = true
        vm.loadLibrary()
    }
}

/** Запускает действие над альбомом в [scope]; непустой результат показывается тостом. */
internal fun runAlbumAction(
    scope: CoroutineScope,
    app: AppDeps,
    block: suspend () -> String?,
) {
    // launch returns at once without waiting for block, and a null result shows no toast.
    scope.launch { block()?.let { app.toast(it) } }
}
