package com.gardelix.app.ui.music

import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.ui.AppDeps

/**
 * Toggles the dislike on the track and shows the returned message, if any.
 */
internal class DislikeToggleAction(
    private val model: TrackViewModel,
    private val detail: TrackDetailOut,
    private val app: AppDeps,
) {
    /**
     * A toast appears only when the model returns a message; null stays silent.
     */
    suspend fun run() {
        model.toggleDislike(detail)?.let { app.toast(it) }
    }
}
