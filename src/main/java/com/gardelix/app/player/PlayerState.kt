/*
 * Holds an immutable snapshot that PlayerConnection rebuilds on every publish; trackId lets
 * screens compare the current track by id, and it is null when nothing is chosen.
 */
package com.gardelix.app.player

import com.gardelix.app.data.api.TrackOut

/**
 * What the player shows: the current track, whether it plays, and how far it is (0..1); the full
 * player also reads the queue and the position and length in milliseconds.
 */
data class PlayerState(
    val track: TrackOut? = null,
    val isPlaying: Boolean = false,
    val hasNext: Boolean = false,
    val progress: Float = 0f,
    val queue: List<TrackOut> = emptyList(),
    val position: Long = 0,
    val duration: Long = 0,
) {
    val trackId: Int? get() = track?.id
}
