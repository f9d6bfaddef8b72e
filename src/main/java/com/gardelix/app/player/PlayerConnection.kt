/*
 * Keeps the queue and the index of the current track, and turns play, toggle and next into calls
 * on the bound service. The service is bound lazily: until onServiceConnected arrives, commands
 * only move the index and request a bind, and the connection then starts whatever track the index
 * points at. The service's callbacks lead back into publish, which rebuilds the whole PlayerState
 * from the queue and the service's getters. A ticker coroutine republishes every half second while
 * playback goes on. Errors go to a separate flow with no replay, so a message emitted while nobody
 * collects is lost.
 */
package com.gardelix.app.player

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.offline.OfflineStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The app's side of playback: holds the queue and the [PlayerState], and drives
 * [PlaybackService], which it binds on the first play. A downloaded track plays from its
 * offline file, any other from its URL.
 */
@Singleton
class PlayerConnection @Inject constructor(
    @ApplicationContext private val context: Context,
    private val offline: OfflineStore,
) {
    /** Main: the service and its MediaPlayer are driven from the main thread. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val _state = MutableStateFlow(PlayerState())
    val state: StateFlow<PlayerState> = _state
    /**
     * Has no replay, so a screen that starts collecting later does not see earlier errors; past
     * four unconsumed messages tryEmit fails.
     */
    private val _errors = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val errors: SharedFlow<String> = _errors

    private var queue: List<TrackOut> = emptyList()
    /**
     * -1 means no track has been chosen; otherwise it is a valid index into queue.
     */
    private var index = -1
    private var service: PlaybackService? = null
    /**
     * Stops a second bindService call while the first is still pending.
     */
    private var binding = false
    private var ticker: Job? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder?) {
            binding = false
            // A binder of any other type leaves service null, though binding has already been
            // reset.
            val s = (binder as? PlaybackService.Local)?.service ?: return
            service = s
            s.onChange = ::publish
            // Finishing a track calls next, which is what makes the queue play on by itself.
            s.onEnd = ::next
            s.onError = { _errors.tryEmit(it) }
            // The track chosen while the service was starting.
            queue.getOrNull(index)?.let(::start)
        }

        // Publishing with no service shows the current track as not playing, at zero progress.
        override fun onServiceDisconnected(name: ComponentName) {
            service = null
            publish()
        }
    }

    /**
     * Plays [start] with [queue] as what comes next (by id, so marked copies match); on the
     * current track it pauses or resumes, as [toggle] does.
     */
    fun play(queue: List<TrackOut>, start: TrackOut) {
        // Example: with queue [A, B] and A loaded, play(other, A) only pauses or resumes and keeps
        // the old queue [A, B].
        if (service?.hasTrack == true && this.queue.getOrNull(index)?.id == start.id) return toggle()
        val at = queue.indexOfFirst { it.id == start.id }
        // When start is missing from the given list, it plays alone: the queue becomes [start] at
        // index 0.
        this.queue = if (at >= 0) queue else listOf(start)
        index = at.coerceAtLeast(0)
        // Without a service the track starts later, from onServiceConnected, which reads the index
        // set here.
        if (service != null) start(this.queue[index]) else bind()
        publish()
    }

    /** Pause or resume; with the service gone, the current track starts again. */
    fun toggle() {
        val s = service
        when {
            s != null && s.hasTrack -> s.toggle()
            // When the service holds no track, after a failure or before binding, the current
            // index starts over from the beginning.
            index >= 0 -> if (s != null) start(queue[index]) else bind()
        }
        publish()
    }

    /** The next track of the queue; at the end of the queue playback stops. */
    fun next() {
        // Example: a queue of 3 at index 2 gives 3 < 3, which is false, so the service pauses and
        // the index stays on the last track.
        if (index + 1 < queue.size) {
            index++
            service?.let { start(queue[index]) } ?: bind()
        } else service?.pause()
        publish()
    }

    /** A changed copy of a track (likes, reposts) replaces it in the queue and on screen. */
    fun updateTrack(track: TrackOut) {
        // An unqueued track leaves the state untouched, and nothing is republished.
        if (queue.none { it.id == track.id }) return
        queue = queue.map { if (it.id == track.id) track else it }
        publish()
    }

    private fun bind() {
        if (binding) return
        binding = true
        context.bindService(Intent(context, PlaybackService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    private fun start(track: TrackOut) {
        // The offline file is used whenever the store has one for this id; the URL is only the
        // fallback.
        val source = offline.audioFile(track.id)?.path ?: track.audioUrl
        if (source == null) {
            _errors.tryEmit("Трек недоступен для прослушивания")
            return
        }
        // A null service drops the call, because start is only reached with a bound service or
        // from onServiceConnected.
        service?.play(track, source)
    }

    private fun publish() {
        val s = service
        val playing = s?.isPlaying == true
        val duration = s?.duration ?: 0
        _state.value = PlayerState(
            track = queue.getOrNull(index),
            isPlaying = playing,
            hasNext = index + 1 < queue.size,
            progress = if (duration > 0) (s!!.position.toFloat() / duration).coerceIn(0f, 1f) else 0f,
            queue = queue,
            position = s?.position?.toLong() ?: 0,
            duration = duration.toLong(),
        )
        // While playing, progress moves twice a second.
        if (playing && ticker?.isActive != true) ticker = scope.launch {
            while (service?.isPlaying == true) {
                delay(500)
                publish()
            }
        }
    }
}
