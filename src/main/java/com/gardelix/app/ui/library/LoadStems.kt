/*
 * Loads a track's stems through the view model into a Compose state held by the caller, whose
 * readers then recompose.
 */
package com.gardelix.app.ui.library

import androidx.compose.runtime.MutableState

import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.StemOut
import com.gardelix.app.ui.AppDeps

suspend fun loadStems(
    viewModel: LibraryViewModel,
    track: LibraryTrackOut,
    stems: MutableState<List<StemOut>>,
    app: AppDeps,
) {
    // On failure stems.value is left unchanged, so the previous list stays shown.
    viewModel.stems(track.id).fold(
        onSuccess = { stems.value = it },
        onFailure = { app.toast(it.message ?: "Ошибка") },
    )
}
