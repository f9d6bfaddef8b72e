package com.gardelix.app.ui.music

import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.ui.AppDeps

/**
 * Toggles following the track's author and shows the returned message, if any.
 */
internal class FollowToggleAction(
    private val model: TrackViewModel,
    private val detail: TrackDetailOut,
    private val app: AppDeps,
) {
    /**
     * A toast appears only when the model returns a message; null stays silent.
     */
    suspend fun run() {
        model.toggleFollow(detail)?.let { app.toast(it) }
    }
}
