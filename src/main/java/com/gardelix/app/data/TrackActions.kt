/*
 * Keeps a per-track map of like and repost marks that overrides the values tracks carry from the
 * server. Toggles apply a guess at once, then replace it with the server's answer or restore the
 * earlier marks on an ApiException. Toggle updates go through set, which also pushes the merged
 * track to the player. Screens read marks, overlay it with withMarks, and show failure messages
 * from errors.
 */
package com.gardelix.app.data

import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.player.PlayerConnection
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

@Singleton
class TrackActions @Inject constructor(
    internal val api: GardelixApi,
    private val player: PlayerConnection,
    private val offline: OfflineStore,
) {
    /**
     * Main dispatcher keeps set and flow updates on the main thread; SupervisorJob stops one
     * failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _marks = MutableStateFlow<Map<Int, TrackMarks>>(emptyMap())
    val marks: StateFlow<Map<Int, TrackMarks>> = _marks
    /**
     * The buffer lets tryEmit pass messages without suspending; when it is full, tryEmit returns
     * false and the message is lost.
     */
    private val _errors = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val errors: SharedFlow<String> = _errors

    fun withMarks(track: TrackOut): TrackOut {
        // Tracks without an entry come back unchanged, so server values show until a toggle.
        val mark = _marks.value[track.id] ?: return track
        return track.copy(
            isLiked = mark.liked, likes = mark.likes,
            isReposted = mark.reposted, reposts = mark.reposts,
        )
    }

    /**
     * Untracked tracks are seeded from their own server fields.
     */
    private fun marksOf(track: TrackOut) = _marks.value[track.id] ?: TrackMarks(
        track.isLiked, track.likes, track.isReposted, track.reposts,
    )

    private fun set(track: TrackOut, marks: TrackMarks) {
        _marks.update { it + (track.id to marks) }
        player.updateTrack(withMarks(track))
    }

    fun toggleLike(track: TrackOut) {
        val before = marksOf(track)
        // Example: liked false with 5 likes becomes true with 6; unliking at 0 stays at 0 through
        // coerceAtLeast.
        val nextLiked = !before.liked
        set(track, before.copy(liked = nextLiked, likes = (before.likes + if (nextLiked) 1 else -1).coerceAtLeast(0)))
        scope.launch {
            try {
                // marksOf is read again rather than using before, so repost marks changed
                // meanwhile survive the reconcile.
                val state = apiCall { if (nextLiked) api.like(track.id) else api.unlike(track.id) }
                set(track, marksOf(track).copy(liked = state.active, likes = state.count))
                // Only like changes ask the offline store to sync.
                offline.requestSync()
            } catch (e: ApiException) {
                set(track, before)
                // The marks are restored to the pre-toggle snapshot before the message goes out.
                _errors.tryEmit(e.message)
            }
        }
    }

    fun toggleRepost(track: TrackOut) {
        val before = marksOf(track)
        val nextReposted = !before.reposted
        set(track, before.copy(reposted = nextReposted, reposts = (before.reposts + if (nextReposted) 1 else -1).coerceAtLeast(0)))
        scope.launch {
            try {
                val state = apiCall { if (nextReposted) api.repost(track.id) else api.unrepost(track.id) }
                set(track, marksOf(track).copy(reposted = state.active, reposts = state.count))
            } catch (e: ApiException) {
                set(track, before)
                _errors.tryEmit(e.message)
            }
        }
    }

    /**
     * Overwrites the stored marks of an already tracked track with the
     * values the given track carries; untracked tracks are left alone.
     */
    fun remember(track: TrackOut) {
        if (track.id !in _marks.value) return
        _marks.update { it + (track.id to TrackMarks(
            track.isLiked, track.likes, track.isReposted, track.reposts,
        )) }
    }
}
