// Stand-in for the Gardelix backend (tests only): an okhttp MockWebServer on 127.0.0.1 that
// answers every GardelixApi call from StubState, serves media and carries the two sockets.
package com.gardelix.stubs

import com.gardelix.app.data.api.ApiErrorBody
import java.net.InetAddress
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.decodeFromString
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Tests: `val backend = StubBackend().start()`, then
 * `System.setProperty("gardelix.api.url", backend.baseUrl)`; read `backend.state`, end with
 * `backend.shutdown()`.
 */
class StubBackend {
    private val server = MockWebServer()
    lateinit var state: StubState
        private set
    lateinit var baseUrl: String
        private set
    private lateinit var router: Router
    private var ticker: java.util.Timer? = null

    fun start(): StubBackend {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val origin = "http://127.0.0.1:${server.port}/"
        baseUrl = origin + "api/v1/"
        state = StubState.load(origin)
        router = Router(state)
        // Tasks finish on time even when no request comes.
        ticker = kotlin.concurrent.fixedRateTimer("stub-tasks", true, 100L, 100L) { synchronized(state) { state.tick() } }
        return this
    }

    fun shutdown() { ticker?.cancel(); server.shutdown() }

    /** The last email (or confirmation) code sent to [email]. */
    fun codeFor(email: String): String? = synchronized(state) { state.codes[email.lowercase()] }

    private fun handle(req: RecordedRequest): MockResponse = synchronized(state) {
        try {
            state.tick()
            val seg = req.requestUrl!!.pathSegments.filter { it.isNotEmpty() }
            when {
                seg.take(2) == listOf("api", "v1") -> router.answer(Call(state, req), seg.drop(2))
                seg.firstOrNull() == "media" -> media(seg.drop(1))
                seg.take(2) == listOf("ws", "notifications") -> socket(req, null)
                seg.take(2) == listOf("ws", "chat") && seg.size == 3 -> socket(req, seg[2].toIntOrNull() ?: throw Fail(404, "Нет диалога"))
                else -> throw Fail(404, "Не найдено", "not_found")
            }
        } catch (f: Fail) {
            MockResponse().setResponseCode(f.status).setHeader("Content-Type", "application/json")
                .setBody(J.encodeToString(ApiErrorBody.serializer(), ApiErrorBody(f.detail, f.code, f.errors)))
        } catch (e: Exception) {
            e.printStackTrace()
            MockResponse().setResponseCode(500).setBody("""{"detail":"${e.javaClass.simpleName}"}""")
        }
    }

    private fun media(seg: List<String>): MockResponse {
        val (bytes, type) = when (seg.firstOrNull()) {
            "tone" -> Regex("(\\d+)-(\\d+)\\.wav").matchEntire(seg.getOrNull(1) ?: "")
                ?.let { tone(it.groupValues[1].toInt(), it.groupValues[2].toInt()) to "audio/wav" }
            "up" -> state.uploads[seg.getOrNull(1)]?.let { it.bytes to it.type }
            else -> null
        } ?: throw Fail(404, "Файл не найден", "not_found")
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }

    private fun socket(req: RecordedRequest, dialog: Int?): MockResponse {
        val st = state
        val uid = Call(st, req).me.id
        if (dialog != null && st.dialogs[dialog]?.let { uid == it.a || uid == it.b } != true) throw Fail(404, "Диалог не найден")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(st) {
                if (dialog == null) st.appSockets.getOrPut(uid) { mutableListOf() }.add(webSocket)
                else st.chatSockets.getOrPut(dialog) { mutableListOf() }.add(uid to webSocket)
                presence(uid, true)
            }
            override fun onMessage(webSocket: WebSocket, text: String) = synchronized(st) {
                val e = runCatching { J.parseToJsonElement(text).jsonObject }.getOrNull()
                if (dialog != null && e != null) runCatching { router.chatFrame(uid, dialog, e) }
            }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone(webSocket) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)
            private fun gone(ws: WebSocket) = synchronized(st) {
                val had = st.appSockets[uid]?.remove(ws) == true || dialog?.let { st.chatSockets[it] }?.removeIf { it.second == ws } == true
                if (had) presence(uid, false)
            }
        })
    }

    /** Tells the user's dialogs that they came online or went away. */
    private fun presence(uid: Int, on: Boolean) {
        if (state.online(uid) != on) return
        state.dialogs.values.filter { it.a == uid || it.b == uid }.forEach {
            state.chat(it.id, JsonObject(mapOf("type" to JsonPrimitive("online_status"), "user_id" to JsonPrimitive(uid),
                "online" to JsonPrimitive(on))))
        }
    }
}

class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray) {
    val text get() = bytes.decodeToString()
}

/** One request: its user, path parameters, query, JSON body or multipart parts. */
class Call(val st: StubState, val req: RecordedRequest) {
    var p: Map<String, String> = emptyMap()
    val url = req.requestUrl!!
    val raw: ByteArray = req.body.clone().readByteArray()
    val user: User? = req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()
        ?.let { st.tokens[it] }?.let { st.users[it] }
    val me: User get() = user ?: throw Fail(401, "Войдите в аккаунт", "unauthorized")
    fun q(n: String) = url.queryParameter(n)
    fun qi(n: String, d: Int) = q(n)?.toIntOrNull() ?: d
    val page get() = qi("page", 1).coerceAtLeast(1)
    fun id(n: String = "id") = p[n]?.toIntOrNull() ?: throw Fail(404, "Не найдено", "not_found")
    inline fun <reified T> body(): T = runCatching { J.decodeFromString<T>(raw.decodeToString()) }
        .getOrElse { throw Fail(400, "Неверный запрос", "bad_request") }

    val parts: List<Part> by lazy {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: return@lazy emptyList()
        MultipartReader(Buffer().write(raw), boundary).use { r ->
            generateSequence { r.nextPart() }.map { part ->
                val cd = part.headers["Content-Disposition"].orEmpty()
                part.use {
                    Part(Regex(""";\s*name="([^"]*)"""").find(cd)?.groupValues?.get(1) ?: "",
                        Regex("""filename="([^"]*)"""").find(cd)?.groupValues?.get(1),
                        part.headers["Content-Type"], part.body.readByteArray())
                }
            }.toList()
        }
    }
    fun field(n: String) = parts.firstOrNull { it.name == n && it.filename == null }?.text
    fun fields() = parts.filter { it.filename == null }.associate { it.name to it.text }
    fun file(name: String? = null) = parts.firstOrNull { it.filename != null && (name == null || it.name == name) }

    /** Keeps an uploaded part; returns its path, served back under media/up/. */
    fun keep(part: Part): String {
        val name = "${st.next()}-" + (part.filename ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_")
        st.uploads[name] = Upload(part.bytes, part.type ?: "application/octet-stream")
        return "media/up/$name"
    }
}

fun JsonObject.str(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
fun JsonObject.int(k: String) = (this[k] as? JsonPrimitive)?.intOrNull
fun JsonObject.bool(k: String) = (this[k] as? JsonPrimitive)?.booleanOrNull
fun obj(vararg kv: Pair<String, Any?>) = JsonObject(kv.associate { (k, v) ->
    k to when (v) {
        null -> kotlinx.serialization.json.JsonNull
        is JsonElement -> v
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        else -> JsonPrimitive(v.toString())
    }
})
