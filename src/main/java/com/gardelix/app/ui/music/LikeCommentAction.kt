package com.gardelix.app.ui.music

import com.gardelix.app.data.api.CommentOut
import com.gardelix.app.ui.AppDeps

/**
 * Likes a comment and shows the returned message, if any.
 */
internal class LikeCommentAction(
    private val model: TrackViewModel,
    private val comment: CommentOut,
    private val app: AppDeps,
) {
    /**
     * A null result means there is nothing to say, so no toast appears.
     */
    suspend fun run() {
        model.likeComment(comment)?.let { app.toast(it) }
    }
}
