package com.gardelix.app.ui.components

import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps

/**
 * Handles the toggle action (add/remove) when the user taps a playlist row.
 * Delegates the actual add/remove logic to [AppDialogsViewModel.toggle] and
 * shows the returned message as a toast.
 */
suspend fun addToPlaylistToggle(
    deps: AppDeps,
    model: AppDialogsViewModel,
    playlist: PlaylistOut,
    track: TrackOut,
) {
    // Whether this adds or removes is decided by toggle; if toggle throws, no toast is shown.
    model.toggle(playlist, track)?.let(deps::toast)
}
