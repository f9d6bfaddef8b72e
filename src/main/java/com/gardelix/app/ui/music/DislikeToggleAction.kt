package com.gardelix.app.ui.music

import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.common.dataOrNull

/**
 * Toggles the dislike on the track and shows the returned message, if any.
 */
internal class DislikeToggleAction(
    private val model: TrackViewModel,
    private val detail: TrackDetailOut,
    private val app: AppDeps,
) {
    /**
     * A toast appears only when the model returns a message; null stays silent. A dislike drops the
     * like on the server, so the shared like marks take the page's unliked state.
     */
    suspend fun run() {
        model.toggleDislike(detail)?.let { app.toast(it) }
            ?: model.track.value.dataOrNull?.takeIf { it.isDisliked }?.let { d ->
                app.actions.remember(app.actions.withMarks(d.asTrack()).copy(isLiked = false, likes = d.likes))
            }
    }
}
