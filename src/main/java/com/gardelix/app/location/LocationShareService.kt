/*
 * Foreground service that posts the device position to one or more live location messages. The
 * companion's start and stop send intents. For ACTION_START, onStartCommand promotes the service
 * to the foreground and starts a loop for that message; for ACTION_STOP it ends that loop and
 * tells the server. Each loop posts Locations.current every 30 s until its end time, then removes
 * itself, and the service stops itself once no loop remains. The companion's active set mirrors
 * the running shares for observers and is emptied when the service is destroyed.
 */
package com.gardelix.app.location

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.gardelix.app.R
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.LocationUpdateIn
import com.gardelix.app.data.api.apiCall
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Live location sharing: while a shared location message is live, sends this device's position
 * to it (messages/{id}/location) every 30 s, in the foreground. The server ends the share itself
 * at its expiry; [stop] ends it early there too.
 */
@AndroidEntryPoint
class LocationShareService : Hilt_LocationShareService() {
    @Inject lateinit var api: GardelixApi

    /**
     * On the main dispatcher, shares is touched only from the main thread, by onStartCommand and
     * the loops.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds at most one job per message id; an empty map is what lets stopIfIdle stop the service.
     */
    private val shares = mutableMapOf<Int, Job>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or id gives 0.
        val id = intent?.getIntExtra(EXTRA_ID, 0) ?: 0
        when (intent?.action) {
            ACTION_START -> {
                // Called on every start, since a service started with startForegroundService must
                // call startForeground soon after; repeating it reuses the same notification id.
                foreground()
                // A missing until gives 0, which is already past, so the loop sends nothing and
                // ends the share at once.
                share(id, intent.getLongExtra(EXTRA_UNTIL, 0))
            }
            ACTION_STOP -> {
                end(id)
                // The server call runs after the local share is already gone; its failure is
                // ignored, and the service stops only if no other share remains.
                scope.launch {
                    runCatching { apiCall { api.stopLocation(id) } }
                    stopIfIdle()
                }
            }
        }
        // If the system kills the process, the service is not recreated, so shares end until
        // started again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancels every loop; active is emptied because no share outlives the service.
        scope.cancel()
        _active.value = emptySet()
        super.onDestroy()
    }

    private fun share(id: Int, until: Long) {
        // Starting a share that is already running replaces its loop, for example with a new end
        // time.
        shares[id]?.cancel()
        _active.update { it + id }
        shares[id] = scope.launch {
            // Checked before each round: with until 45 s away, updates go out near 0 s and 30 s
            // and the share ends at about 60 s, plus the time each fix takes.
            while (System.currentTimeMillis() < until) {
                Locations.current(this@LocationShareService)?.let { here ->
                    // A failed update is skipped; the next one sends a newer position anyway.
                    runCatching { apiCall { api.updateLocation(id, LocationUpdateIn(here.latitude, here.longitude)) } }
                }
                delay(INTERVAL)
            }
            // Reached only when time runs out; a cancelled loop stops inside delay or the fix and
            // never gets here.
            end(id)
            stopIfIdle()
        }
    }

    private fun end(id: Int) {
        shares.remove(id)?.cancel()
        _active.update { it - id }
    }

    private fun stopIfIdle() {
        // stopSelf ends the service, and onDestroy then cancels the scope.
        if (shares.isEmpty()) stopSelf()
    }

    private fun foreground() {
        // Creating a channel that already exists is allowed, so every start can call this.
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannel(CHANNEL, "Геолокация", NotificationManager.IMPORTANCE_LOW),
        )
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle("Вы делитесь геопозицией")
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
    }

    companion object {
        private const val ACTION_START = "gardelix.location.start"
        private const val ACTION_STOP = "gardelix.location.stop"
        private const val EXTRA_ID = "message_id"
        private const val EXTRA_UNTIL = "until"
        private const val CHANNEL = "location"
        private const val NOTIFICATION_ID = 2
        private const val INTERVAL = 30_000L

        /**
         * Process-wide, so any screen can read the shared ids without binding to the service;
         * start adds to it before the service even runs.
         */
        private val _active = MutableStateFlow<Set<Int>>(emptySet())

        /** Ids of the location messages this device is sharing live. */
        val active: StateFlow<Set<Int>> = _active

        /** Shares this device's position to message [messageId] until [untilEpochMs]. */
        fun start(context: Context, messageId: Int, untilEpochMs: Long) {
            // Listed at once, so a stop right after the start reaches the service.
            _active.update { it + messageId }
            // startForegroundService lets the service start while the app is in the background, on
            // the condition that it calls startForeground, which ACTION_START does.
            ContextCompat.startForegroundService(
                context,
                Intent(context, LocationShareService::class.java).setAction(ACTION_START)
                    .putExtra(EXTRA_ID, messageId).putExtra(EXTRA_UNTIL, untilEpochMs),
            )
        }

        fun stop(context: Context, messageId: Int) {
            // A plain startService: if the service isn't running it is created just for the stop,
            // sends it to the server and then stops itself, because its map is empty.
            context.startService(
                Intent(context, LocationShareService::class.java).setAction(ACTION_STOP)
                    .putExtra(EXTRA_ID, messageId),
            )
        }
    }
}
