/*
 * Asks the view model for an mp3 link for a track, then starts a download named after the track
 * title and toasts that it began.
 */
package com.gardelix.app.ui.library

import android.content.Context

import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.music.download

suspend fun downloadMp3(
    viewModel: LibraryViewModel,
    track: LibraryTrackOut,
    context: Context,
    app: AppDeps,
) {
    // On failure the exception message is toasted, with a generic error text when it is null.
    viewModel.downloadUrl(track.id, "mp3").fold(
        onSuccess = { url ->
            download(context, url, track.title)
            app.toast("Скачивание началось")
        },
        onFailure = { app.toast(it.message ?: "Ошибка") },
    )
}
