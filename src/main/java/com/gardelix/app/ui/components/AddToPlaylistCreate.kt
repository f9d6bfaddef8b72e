package com.gardelix.app.ui.components

import androidx.compose.runtime.MutableState
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps

/**
 * Handles the create new playlist action from within the add-to-playlist dialog.
 * Reads the current text from [newTitle], creates the playlist with [track] through
 * [AppDialogsViewModel.create], and shows the returned message as a toast.
 * On completion the dialog is closed via [onClose].
 */
suspend fun addToPlaylistCreate(
    deps: AppDeps,
    model: AppDialogsViewModel,
    track: TrackOut,
    onClose: () -> Unit,
    newTitle: MutableState<String>,
) {
    // The title is read once, before the suspending call, so edits to the field while creation
    // runs do not change the created playlist.
    val title = newTitle.value
    model.create(title, track)?.let(deps::toast)
    // The dialog closes only after create returns; if create throws, neither the toast nor the
    // close happens.
    onClose()
}
