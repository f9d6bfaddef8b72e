/*
 * Opens an OkHttp WebSocket on the API origin and adapts its listener to two callbacks: one for
 * parsed JSON objects and one end-of-socket signal.
 */
package com.gardelix.app.data

import com.gardelix.app.di.NetworkModule
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * Opens a socket at [path] (e.g. "ws/chat/12/") on the API's origin. OkHttp takes the http(s)
 * URL and speaks ws(s) over it; the client's AuthInterceptor stamps the token on the upgrade.
 * Every text frame that is a JSON object goes to [onEvent], on OkHttp's thread. [onClosed] runs
 * once when the socket ends: closed by either side, refused or dropped.
 */
fun openSocket(
    client: OkHttpClient,
    path: String,
    onEvent: (JsonObject) -> Unit,
    onClosed: () -> Unit,
): WebSocket {
    val url = NetworkModule.baseUrl.toHttpUrl().resolve("/$path")!!
    return client.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // Text that isn't JSON, or JSON that isn't an object, is dropped silently.
            val event = runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject ?: return
            onEvent(event)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the peer's close with a normal close so the socket goes on to onClosed.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = onClosed()

        // A failure ends the socket without a later onClosed, so both paths report the end through
        // the same callback.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = onClosed()
    })
}
