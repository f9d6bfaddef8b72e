/*
 * Builds the overflow actions for one library track row, and the track's isPublished, inAlbums,
 * hasWav and stemsCount fields decide which items appear. Each item does one of three things: it
 * flips a MutableState owned by the caller, it navigates or opens a dialog through AppDeps, or it
 * starts view-model work on the caller's CoroutineScope. Publishing and voice generation go
 * through runTrackAction, while downloads and stem loading are launched here directly. The edit
 * and delete items only raise flags, so whoever observes those states does the actual work.
 */
package com.gardelix.app.ui.library

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.PublicOff
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.StickyNote2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.StemOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.AppDialog
import com.gardelix.app.ui.components.MenuItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Dropdown menu items for a track row in the library; every item closes the menu first. */
@Composable
internal fun ColumnScope.LibraryTrackRowMenuContent(
    t: LibraryTrackOut,
    scope: CoroutineScope,
    app: AppDeps,
    vm: LibraryViewModel,
    context: Context,
    menuState: MutableState<Boolean>,
    editingState: MutableState<Boolean>,
    pickAlbumState: MutableState<Boolean>,
    stemsState: MutableState<List<StemOut>>,
    confirmDeleteState: MutableState<Boolean>,
) {
    // The label and icon both follow isPublished, so the item offers the opposite of the current
    // state: a published track shows the unpublish label with the PublicOff icon.
    val publishLabel = if (t.isPublished) "Снять с публикации" else "Опубликовать"
    val icon = if (t.isPublished) Icons.Rounded.PublicOff else Icons.Rounded.Public
    MenuItem(publishLabel, icon, {
        menuState.value = false
        // runTrackAction gets the scope and app together with the toggle lambda, so this menu does
        // not launch the coroutine itself.
        runTrackAction(scope, app) { toggleTrackPublish(vm, t) }
    })
    MenuItem("Название и заметка", Icons.Rounded.Edit, {
        menuState.value = false
        editingState.value = true
    })
    MenuItem("Открыть страницу трека", Icons.Rounded.StickyNote2, {
        menuState.value = false
        app.nav.track(t.id)
    })
    MenuItem("Добавить в плейлист", Icons.AutoMirrored.Rounded.PlaylistAdd, {
        menuState.value = false
        app.showDialog(AppDialog.AddToPlaylist(t.asTrack()))
    })
    // Album assignment is offered only while inAlbums is false, and choosing it both raises
    // pickAlbumState and calls vm.reloadAlbums.
    if (!t.inAlbums) {
        MenuItem("Добавить в альбом", Icons.Rounded.Album, {
            menuState.value = false
            pickAlbumState.value = true
            vm.reloadAlbums()
        })
    }
    MenuItem("Сделать голосом", Icons.Rounded.RecordVoiceOver, {
        menuState.value = false
        runTrackAction(scope, app) { makeVoice(vm, t) }
    })
    MenuItem("Скачать MP3", Icons.Rounded.Download, {
        menuState.value = false
        // The MP3 and WAV downloads run in a coroutine on the caller's scope and take the Android
        // context along with vm and app.
        scope.launch {
            downloadMp3(vm, t, context, app)
        }
    })
    if (t.hasWav) {
        MenuItem("Скачать WAV", Icons.Rounded.Download, {
            menuState.value = false
            scope.launch {
                downloadWav(vm, t, context, app)
            }
        })
    }
    if (t.stemsCount > 0) {
        // With a stemsCount of 3 the label reads "Дорожки (3)", and at zero the item is absent;
        // loadStems writes its result into stemsState.
        val stemsLabel = "Дорожки (${t.stemsCount})"
        MenuItem(stemsLabel, Icons.Rounded.GraphicEq, {
            menuState.value = false
            scope.launch {
                loadStems(vm, t, stemsState, app)
            }
        })
    }
    MenuItem("Удалить", Icons.Rounded.Delete, {
        // Only confirmDeleteState is raised here, so nothing is deleted from this menu directly.
        menuState.value = false
        confirmDeleteState.value = true
    })
}
