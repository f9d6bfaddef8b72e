/*
 * Fetches a wav link for a track and hands it to download under the track title.
 */
package com.gardelix.app.ui.library

import android.content.Context

import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.music.download

suspend fun downloadWav(
    viewModel: LibraryViewModel,
    track: LibraryTrackOut,
    context: Context,
    app: AppDeps,
) {
    // Unlike the mp3 path, success shows no toast; failures toast the message or a generic error.
    viewModel.downloadUrl(track.id, "wav").fold(
        onSuccess = { download(context, it, track.title) },
        onFailure = { app.toast(it.message ?: "Ошибка") },
    )
}
