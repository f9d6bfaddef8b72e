/*
 * Wraps a single MediaPlayer that lives from play until the next release. play discards any
 * previous player, builds a new one and prepares it asynchronously, and only the prepared callback
 * starts sound, enters the foreground and reports the play. Until that callback `prepared` stays
 * false, so position, duration, isPlaying, toggle and pause all treat the player as idle. Every
 * change goes out through the onChange, onEnd and onError callbacks, which the bound client
 * installs through the instance handed back by Local. Pausing drops the notification and the
 * foreground state, and resuming restores both.
 */
package com.gardelix.app.player

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import com.gardelix.app.R
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.PlayIn
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.api.apiCall
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Plays one track at a time with Android's MediaPlayer, in the foreground while it plays, and
 * reports each started track to the server (tracks/{id}/play). [PlayerConnection] binds it and
 * owns the queue.
 */
@AndroidEntryPoint
class PlaybackService : Hilt_PlaybackService() {
    @Inject lateinit var api: GardelixApi

    /**
     * Uses the main dispatcher with a SupervisorJob, so one failed report does not cancel later
     * ones; onDestroy cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var player: MediaPlayer? = null
    private var track: TrackOut? = null
    /**
     * True only from the prepared callback until the next release; the MediaPlayer getters are
     * read only while it holds.
     */
    private var prepared = false

    /** Set by the bound [PlayerConnection]: state changed, track finished, playback failed. */
    var onChange: (() -> Unit)? = null
    var onEnd: (() -> Unit)? = null
    var onError: ((String) -> Unit)? = null

    inner class Local : Binder() {
        val service: PlaybackService get() = this@PlaybackService
    }

    /**
     * True as soon as play creates a player, even before it is prepared, and false again after
     * release or a failure.
     */
    val hasTrack: Boolean get() = player != null
    val isPlaying: Boolean get() = prepared && player?.isPlaying == true
    /**
     * Given in milliseconds, and 0 while preparing or with no player, as is duration below.
     */
    val position: Int get() = if (prepared) player?.currentPosition ?: 0 else 0
    val duration: Int get() = if (prepared) player?.duration ?: 0 else 0

    /**
     * Each bind gets a new Local, but every one of them returns this same service.
     */
    override fun onBind(intent: Intent?): IBinder = Local()

    /** [source] is a local file path or a URL. */
    fun play(track: TrackOut, source: String) {
        // Releasing first keeps at most one MediaPlayer held, and it resets prepared for the new
        // track.
        release()
        this.track = track
        val mp = MediaPlayer()
        player = mp
        mp.setAudioAttributes(
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
        )
        // Keeps the CPU awake while audio plays with the screen off; this needs the WAKE_LOCK
        // permission.
        mp.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK)
        // Start, foreground and report all wait for preparation, so a source that never prepares
        // is neither heard nor counted.
        mp.setOnPreparedListener {
            prepared = true
            it.start()
            foreground(track)
            report(track)
            onChange?.invoke()
        }
        mp.setOnCompletionListener { onEnd?.invoke() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and advance the queue.
        mp.setOnErrorListener { _, _, _ ->
            fail()
            true
        }
        // setDataSource throws for a bad path or URL, and that takes the same fail path as an
        // asynchronous error.
        try {
            mp.setDataSource(source)
            mp.prepareAsync()
        } catch (e: Exception) {
            fail()
        }
        // Publishes at once, so listeners see the new track as loading, with hasTrack true and
        // isPlaying false.
        onChange?.invoke()
    }

    fun toggle() {
        val mp = player ?: return
        // Before preparation there is nothing to start or pause, so taps are ignored.
        if (!prepared) return
        if (mp.isPlaying) pause() else {
            mp.start()
            // Resuming has to re-enter the foreground, because pause removed the notification.
            track?.let(::foreground)
            onChange?.invoke()
        }
    }

    fun pause() {
        val mp = player ?: return
        // pause is also reached with nothing playing, as at the end of the queue; then only the
        // foreground state is dropped.
        if (prepared && mp.isPlaying) mp.pause()
        // The notification goes with the pause; the service stays bound.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        onChange?.invoke()
    }

    override fun onDestroy() {
        release()
        scope.cancel()
        super.onDestroy()
    }

    private fun fail() {
        // Dropping the player makes hasTrack false, so the connection's toggle restarts the track
        // instead of resuming it.
        release()
        onError?.invoke("Не удалось воспроизвести трек")
        onChange?.invoke()
    }

    private fun release() {
        player?.release()
        player = null
        prepared = false
    }

    /** The count is the server's business (it skips repeats); a failed report is dropped. */
    private fun report(track: TrackOut) {
        scope.launch { runCatching { apiCall { api.play(track.id, PlayIn("start")) } } }
    }

    private fun foreground(track: TrackOut) {
        // Re-creating a channel with an existing id does not add a second one, so this can run on
        // every start and resume.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannel(CHANNEL, "Воспроизведение", NotificationManager.IMPORTANCE_LOW),
        )
        // The tap opens the app as its launcher icon does.
        val open = packageManager.getLaunchIntentForPackage(packageName)?.let {
            // Android requires a mutability flag on the PendingIntent; with no launch intent the
            // notification has no tap action.
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(track.title)
            .setContentText(track.author.name)
            .setContentIntent(open)
            .setOngoing(true)
            .setCategory(Notification.CATEGORY_TRANSPORT)
            .build()
        // Reusing one NOTIFICATION_ID means each start or resume replaces the same notification
        // rather than adding another.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK)
    }

    private companion object {
        const val CHANNEL = "playback"
        /**
         * startForeground rejects an id of 0, so the id must stay non-zero.
         */
        const val NOTIFICATION_ID = 1
    }
}
