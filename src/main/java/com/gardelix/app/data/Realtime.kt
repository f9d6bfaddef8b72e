/*
 * Keeps one notification socket open while a token exists and turns its frames into notifications.
 * start launches a collector on the auth token. For each non-null token a loop opens the socket,
 * waits for its close callback, closes it and retries after three seconds. collectLatest cancels
 * that loop whenever the token changes, and stop cancels the whole collector.
 */
package com.gardelix.app.data

import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.push.ChatNotifier
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject
import okhttp3.OkHttpClient

/**
 * The app-wide socket (ws/notifications/) while the app is in the foreground and signed in. Its
 * frames carry the same data as a push: a "notification" is shown through [ChatNotifier] and
 * emitted on [notifications], a "dismiss" removes that dialog's notification.
 */
@Singleton
class Realtime @Inject constructor(
    private val client: OkHttpClient,
    private val auth: AuthRepository,
    private val notifier: ChatNotifier,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var job: Job? = null

    /**
     * tryEmit never suspends: once 8 events wait for a slow subscriber it returns false and the
     * event is lost, and with no subscriber the event is simply not kept.
     */
    private val _notifications = MutableSharedFlow<Map<String, String>>(extraBufferCapacity = 8)
    val notifications: SharedFlow<Map<String, String>> = _notifications

    fun start() {
        // A second start while running is ignored; stop resets job, so start can launch again.
        if (job != null) return
        job = scope.launch {
            // A new token (sign-in, another account) reopens the socket; signing out closes it.
            auth.token.collectLatest { token ->
                if (token == null) return@collectLatest
                while (true) {
                    // A fresh deferred for each attempt, completed by openSocket's onClosed
                    // whichever way the socket ends.
                    val closed = CompletableDeferred<Unit>()
                    val socket = openSocket(client, "ws/notifications/", ::onEvent) { closed.complete(Unit) }
                    try {
                        closed.await()
                    } finally {
                        // Also runs when collectLatest cancels the await for a new token or
                        // sign-out, so the old socket is shut before the next one opens.
                        socket.close(1000, null)
                    }
                    // Reconnect after a drop.
                    delay(3_000)
                }
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }

    private fun onEvent(event: JsonObject) {
        // Only primitive values are kept, as their content strings; nested objects and arrays are
        // dropped, so {"type":"dismiss","dialog_id":7} gives dialog_id "7".
        val data = event.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.let { k to it.content } }.toMap()
        // Any other type is ignored, and a dismiss whose dialog_id isn't an integer does nothing.
        when (data["type"]) {
            "notification" -> {
                notifier.show(data)
                _notifications.tryEmit(data)
            }
            "dismiss" -> data["dialog_id"]?.toIntOrNull()?.let { notifier.dismissDialog(it) }
        }
    }
}
