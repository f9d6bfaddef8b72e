/*
 * Requests an mp3 download link from the model, starts the download under the track title, and
 * reports the outcome as a toast.
 */
package com.gardelix.app.ui.music

import android.content.Context

import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.ui.AppDeps

/**
 * Fetches the mp3 download link and starts the download.
 */
internal class DownloadAction(
    private val model: TrackViewModel,
    private val context: Context,
    private val detail: TrackDetailOut,
    private val app: AppDeps,
) {
    suspend fun run() {
        // On failure, the error's message is shown, with a fixed text when the message is null.
        model.downloadUrl("mp3").onSuccess { url ->
            download(context, url, detail.title)
            // The toast confirms only that the download started, not that it finished.
            app.toast("Скачивание началось")
        }.onFailure { app.toast(it.message ?: "Не удалось скачать") }
    }
}
