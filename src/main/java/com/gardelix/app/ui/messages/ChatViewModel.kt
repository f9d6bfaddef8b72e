/*
 * Holds one open dialog: its message list, pinned bar, reaction palette, peer state, typing and
 * online flags, and a queue of outgoing messages not yet confirmed. `open` sets the dialog id,
 * loads the first page and the peer, and connects the chat socket. Socket events then flow through
 * `onEvent`, which merges them into the state flows. A dropped socket reconnects after three
 * seconds and catches up with `reloadLatest`. User actions go over the socket where a send
 * succeeds, otherwise over HTTP, and failures are emitted on `errors`. `onCleared` zeroes the
 * dialog id, which ends the reconnect loop.
 */
package com.gardelix.app.ui.messages

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.openSocket
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.ChatLocationOut
import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.DialogOut
import com.gardelix.app.data.api.EditIn
import com.gardelix.app.data.api.LocationIn
import com.gardelix.app.data.api.ReactionIn
import com.gardelix.app.data.api.ReactionOut
import com.gardelix.app.data.api.ShareItemOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.location.LocationShareService
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.ChatNotifier
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.time.OffsetDateTime
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.WebSocket

/** The reaction palette until the dialog's first page brings the server's own. */
val DEFAULT_REACTIONS = listOf("👍", "❤️", "🔥", "😂", "😮", "😢", "👏", "🎵", "🙏", "👎")

/** A media URL from a socket payload, resolved against the site's root; absolute ones stay. */
internal fun absolute(url: String?): String? =
    url?.let { NetworkModule.baseUrl.toHttpUrl().resolve("/")?.resolve(it)?.toString() ?: it }

/** One conversation, its live chat socket, paging and send queue. */
@HiltViewModel
class ChatViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val api: GardelixApi,
    private val client: OkHttpClient,
    private val auth: AuthRepository,
    private val notifier: ChatNotifier,
    private val json: Json,
) : ViewModel() {
    /**
     * Zero means no dialog; it is set once by `open` and zeroed by `onCleared`, and the reconnect
     * callback checks it before reopening the socket.
     */
    internal var dialogId = 0
    internal var socket: WebSocket? = null
    /**
     * Set by `setActive`; while true, each incoming socket message triggers `markRead`.
     */
    private var active = false
    /**
     * False once the server reports no older page, or after the dialog is cleared; it stops both
     * `loadOlder` and `ensureLoaded`.
     */
    private var hasMore = true
    /**
     * Wall-clock millis of the last typing signal sent, used by `sendTyping` to throttle.
     */
    private var lastTypingSent = 0L
    /**
     * Timer that clears the peer's typing flag if no new typing event arrives; it is cancelled and
     * restarted on each typing event.
     */
    private var typingReset: Job? = null

    /**
     * Older pages are prepended and new messages appended, so the first element is taken as the
     * oldest id when paging back.
     */
    internal val _messages = MutableStateFlow<List<ChatMessageOut>>(emptyList())
    val messages = _messages.asStateFlow()
    /**
     * Locally queued messages, matched by `localId`; entries can be marked failed and retried or
     * discarded.
     */
    internal val _pending = MutableStateFlow<List<PendingMessage>>(emptyList())
    val pending = _pending.asStateFlow()
    /**
     * Starts true until the first page lands; it also serves as a guard so `loadOlder` and
     * `ensureLoaded` never fetch pages at the same time.
     */
    private val _loading = MutableStateFlow(true)
    val loading = _loading.asStateFlow()
    private val _typing = MutableStateFlow(false)
    val typing = _typing.asStateFlow()
    private val _online = MutableStateFlow(false)
    val online = _online.asStateFlow()
    private val _peer = MutableStateFlow<DialogOut?>(null)
    val peer = _peer.asStateFlow()
    private val _reactions = MutableStateFlow(DEFAULT_REACTIONS)
    val reactions = _reactions.asStateFlow()

    /** Items offered in the share picker; null while loading. */
    private val _shareItems = MutableStateFlow<List<ShareItemOut>?>(null)
    val shareItems = _shareItems.asStateFlow()
    private var shareJob: Job? = null
    /**
     * `tryEmit` never suspends; with the extra buffer of two full, further error texts are dropped
     * instead of blocking the caller.
     */
    internal val _errors = MutableSharedFlow<String>(extraBufferCapacity = 2)
    val errors = _errors.asSharedFlow()

    /** Pinned messages of the open chat. */
    private val _pinned = MutableStateFlow<List<ChatMessageOut>>(emptyList())
    val pinned = _pinned.asStateFlow()

    /** The signed-in user's id, or null when not known yet. */
    private val selfId: Int?
        get() = auth.me.value?.id

    /**
     * Reopening the same id returns early, so state and the socket are not set up twice. The first
     * page, the peer and the socket are started in parallel, and the loading flag is cleared even
     * if the page request fails.
     */
    fun open(id: Int) {
        if (dialogId == id) return
        dialogId = id
        viewModelScope.launch {
            runCatching { apiCall { api.messages(id) } }.onSuccess {
                _messages.value = it.items
                hasMore = it.hasMore
                _pinned.value = it.pinned
                // An empty server palette keeps the current one instead of leaving the picker
                // empty.
                if (it.reactions.isNotEmpty()) _reactions.value = it.reactions
            }
            _loading.value = false
            runCatching { auth.refresh() }
        }
        loadPeer()
        connect()
    }

    /** Fresh dialog state (online, block status) from the list; returns the job. */
    private fun loadPeer() = viewModelScope.launch {
        // Fetches the whole dialog list and keeps only the matching entry; if the request fails or
        // the id is absent, the previous peer state stays.
        runCatching { apiCall { api.dialogs() } }.getOrNull()?.let { dialogs ->
            dialogs.firstOrNull { it.id == dialogId }?.let { dialog ->
                _peer.value = dialog
                _online.value = dialog.online
            }
        }
    }

    internal fun connect() {
        // The trailing lambda runs when the socket drops. It clears the reference so the `send`
        // calls elsewhere return false and fall back to HTTP.
        socket = openSocket(client, "ws/chat/$dialogId/", ::onEvent) {
            socket = null
            // Reconnect after a drop and catch up on anything missed meanwhile.
            viewModelScope.launch {
                delay(3_000)
                // After `onCleared` the id is zero, so a pending reconnect does nothing and the
                // loop ends.
                if (dialogId != 0) {
                    connect()
                    reloadLatest()
                }
            }
        }
    }

    /** Merges the newest page into the visible list — recovery after a drop. */
    internal suspend fun reloadLatest() {
        // A failed request leaves the list as it is; the next drop retries.
        runCatching { apiCall { api.messages(dialogId) } }.onSuccess { page ->
            val fresh = page.items.map { it.id }.toSet()
            // Server copies win over local ones with the same id. For example, local ids 5, 6, 7
            // and a page of 7, 8 give 5, 6 plus 7, 8, sorted as 5, 6, 7, 8.
            _messages.update { old -> (old.filter { it.id !in fresh } + page.items).sortedBy { it.id } }
        }
    }

    /**
     * `mine` is true only when the current user's id is among the reactors. While the id is
     * unknown it is false for every chip.
     */
    private fun reactionsOut(list: List<WsReaction>): List<ReactionOut> =
        list.map { ReactionOut(it.emoji, it.count, it.userIds, selfId in it.userIds) }

    /** Converts a socket item to the API model, resolving media URLs. */
    private fun fromWs(item: WsItem): ChatMessageOut = ChatMessageOut(
        item.id,
        item.senderId,
        item.text,
        item.createdAt.ifBlank { OffsetDateTime.now().toString() },
        item.senderId == selfId,
        item.isRead,
        absolute(item.image),
        item.audio?.let { it.copy(url = absolute(it.url)!!) },
        item.track?.let { it.copy(cover = absolute(it.cover), audioUrl = absolute(it.audioUrl)) },
        item.trackDeleted,
        item.voice?.let { it.copy(url = absolute(it.url)!!) },
        item.location,
        item.album?.let { it.copy(cover = absolute(it.cover)) },
        item.playlist?.let { it.copy(cover = absolute(it.cover)) },
        item.edited,
        item.pinned,
        reactionsOut(item.reactions),
    )

    /** Applies one live event from the chat socket. */
    internal fun onEvent(e: JsonObject) {
        // Events without a string `type` are ignored, and so are unknown types.
        when (e["type"]?.jsonPrimitive?.contentOrNull ?: return) {
            "message" -> {
                // A full `item` is preferred. If it is missing or fails to decode, a plain text
                // message is built from the flat fields. With no `message_id` at all, the event is
                // dropped.
                val item = (e["item"] as? JsonObject)?.let {
                    runCatching { json.decodeFromJsonElement(WsItem.serializer(), it) }.getOrNull()
                }
                val m = item?.let { fromWs(it) } ?: run {
                    val id = e["message_id"]?.jsonPrimitive?.intOrNull ?: return
                    val senderId = e["sender_id"]?.jsonPrimitive?.intOrNull ?: 0
                    ChatMessageOut(
                        id = id,
                        senderId = senderId,
                        text = e["message"]?.jsonPrimitive?.contentOrNull ?: "",
                        createdAt = OffsetDateTime.now().toString(),
                        isOutgoing = selfId == senderId,
                        isRead = false,
                    )
                }
                // The same id can already be present from an HTTP send response or `reloadLatest`,
                // so duplicates are skipped.
                if (_messages.value.any { it.id == m.id }) return
                _messages.update { it + m }
                // A message from the peer ends their typing indicator.
                if (!m.isOutgoing) {
                    _typing.value = false
                    // The chat is on screen: mark it read.
                    if (active) markRead()
                }
            }
            "location" -> {
                // A missing id, a missing location object or a decode failure leaves the messages
                // untouched.
                val mid = e["message_id"]?.jsonPrimitive?.intOrNull ?: return
                val loc = try {
                    json.decodeFromJsonElement(
                        ChatLocationOut.serializer(), e["location"] as? JsonObject ?: return)
                } catch (_: Throwable) { return }
                _messages.update { list -> list.map {
                    if (it.id == mid) it.copy(location = loc) else it } }
            }
            "typing" -> if (e["user_id"]?.jsonPrimitive?.intOrNull != selfId) {
                // Events about the current user's own typing are ignored. A false flag cancels the
                // timer and starts none, while a true flag starts a fresh six-second auto-clear.
                _typing.value = e["is_typing"]?.jsonPrimitive?.booleanOrNull == true
                typingReset?.cancel()
                if (_typing.value) typingReset = viewModelScope.launch {
                    delay(6_000); _typing.value = false
                }
            }
            "read_status" -> if (e["reader_id"]?.jsonPrimitive?.intOrNull != selfId) {
                // A missing bound marks every outgoing message read. With an `up_to_id` of 42,
                // outgoing messages 40 and 42 become read and 43 stays unread.
                val upTo = e["up_to_id"]?.jsonPrimitive?.intOrNull ?: Int.MAX_VALUE
                _messages.update { list -> list.map {
                    if (it.isOutgoing && it.id <= upTo) it.copy(isRead = true) else it } }
            }
            "online_status" -> if (e["user_id"]?.jsonPrimitive?.intOrNull != selfId) {
                _online.value = e["online"]?.jsonPrimitive?.booleanOrNull == true
            }
            "block_status" -> loadPeer()
            "dialog_cleared" -> {
                // Setting `hasMore` to false stops paging into history that no longer exists. The
                // notice is emitted only when the clearing user differs from the current one.
                _messages.value = emptyList(); _pinned.value = emptyList(); hasMore = false
                val by = e["by"]?.jsonPrimitive?.intOrNull
                if (by != selfId) _errors.tryEmit("Собеседник очистил историю переписки")
            }
            "message_edited" -> (e["item"] as? JsonObject)
                ?.let { runCatching { json.decodeFromJsonElement(WsItem.serializer(), it) }.getOrNull() }
                ?.let { replace(fromWs(it)) }
            "messages_deleted" -> {
                // Missing or malformed id lists leave state unchanged.
                val ids = runCatching {
                    json.decodeFromJsonElement(ListSerializer(Int.serializer()), e["ids"] ?: return)
                }.getOrNull() ?: return
                removeLocal(ids.toSet())
            }
            "pins" -> {
                val ids = runCatching {
                    json.decodeFromJsonElement(ListSerializer(Int.serializer()), e["ids"] ?: return)
                }.getOrNull() ?: return
                applyPins(ids)
            }
            "reactions" -> {
                // The chips of the message are replaced wholesale with the server's list,
                // recomputing `mine` for the current user.
                val mid = e["message_id"]?.jsonPrimitive?.intOrNull ?: return
                val reactions = runCatching {
                    json.decodeFromJsonElement(ListSerializer(WsReaction.serializer()),
                        e["reactions"] ?: return)
                }.getOrNull() ?: return
                _messages.update { list -> list.map {
                    if (it.id == mid) it.copy(reactions = reactionsOut(reactions)) else it } }
            }
        }
    }

    /** Replaces a message everywhere, preserving its reaction chips. */
    private fun replace(m: ChatMessageOut) {
        // An edit result with no reactions keeps the old chips. The pinned copy is replaced as
        // received.
        _messages.update { list -> list.map {
            if (it.id == m.id) m.copy(reactions = m.reactions.ifEmpty { it.reactions }) else it } }
        _pinned.update { list -> list.map { if (it.id == m.id) m else it } }
    }

    /**
     * Drops the ids from both the list and the pinned bar, so a deleted pinned message disappears
     * from the bar too.
     */
    private fun removeLocal(ids: Set<Int>) {
        _messages.update { list -> list.filter { it.id !in ids } }
        _pinned.update { list -> list.filter { it.id !in ids } }
    }

    /**
     * `ids` is taken as the complete set of pins. Messages whose flag already matches keep the
     * same instance.
     */
    internal fun applyPins(ids: List<Int>) {
        _messages.update { list -> list.map {
            if (it.pinned != (it.id in ids)) it.copy(pinned = it.id in ids) else it } }
        // Rebuild the pinned bar in the server's order; refetch if a pinned message isn't loaded.
        val byId = (_messages.value + _pinned.value).associateBy { it.id }
        if (ids.all { it in byId }) _pinned.value = ids.mapNotNull { byId[it]?.copy(pinned = true) }
        else viewModelScope.launch {
            runCatching { apiCall { api.messages(dialogId) } }.onSuccess { _pinned.value = it.pinned }
        }
    }

    /** Edit your own message; failures surface through [errors]. */
    fun edit(m: ChatMessageOut, text: String) = viewModelScope.launch {
        try {
            // The server's edited copy replaces the local one through `replace`, so reactions
            // survive if the response has none.
            replace(apiCall { api.editMessage(m.id, EditIn(text)) })
        } catch (e: ApiException) {
            _errors.tryEmit(e.message)
        }
    }

    /** Delete for me, or for everyone. */
    fun delete(m: ChatMessageOut, forAll: Boolean) = viewModelScope.launch {
        try {
            // Only the ids returned in the response are removed locally.
            removeLocal(apiCall { deleteMessage(m, forAll) }.ids.toSet())
        } catch (e: ApiException) {
            _errors.tryEmit(e.message)
        }
    }

    /** Pin or unpin a message for both sides of this dialog. */
    fun togglePin(m: ChatMessageOut) = viewModelScope.launch {
        // Nothing changes locally here; pinned flags change only when a `pins` event reaches
        // `applyPins`.
        try {
            apiCall {
                if (m.pinned) api.unpin(m.id) else api.pin(m.id)
            }
        } catch (e: ApiException) {
            _errors.tryEmit(e.message)
        }
    }

    /** Wipe the whole chat for me, or for both sides. */
    fun clear(forAll: Boolean) = viewModelScope.launch {
        // Local state is wiped only after the server call succeeds.
        try {
            apiCall { clearDialogMessages(forAll) }
            _messages.value = emptyList(); _pinned.value = emptyList(); hasMore = false
        } catch (e: ApiException) {
            _errors.tryEmit(e.message)
        }
    }

    /** Pages history until message [id] is present; false if it isn't in our data. */
    suspend fun ensureLoaded(id: Int): Boolean {
        repeat(30) {
            // A page in flight (loadOlder's, the first one) lands first; this one holds the same guard.
            _loading.first { !it }
            if (_messages.value.any { it.id == id }) return true
            if (!hasMore) return false
            // An empty list has no anchor to page back from.
            val oldest = _messages.value.firstOrNull()?.id ?: return false
            _loading.value = true
            val page = runCatching { apiCall { api.messages(dialogId, beforeId = oldest, limit = 100) } }
                .getOrNull().also { _loading.value = false } ?: return false
            _messages.value = page.items + _messages.value
            hasMore = page.hasMore
        }
        // Reached only after all 30 rounds; this is the final check.
        return _messages.value.any { it.id == id }
    }

    /** Send a recorded voice note. */
    fun sendVoice(file: File, seconds: Double, waveform: List<Int>) = send(
        text = "",
        file = PickedFile(Uri.fromFile(file), "voice.m4a", "audio/mp4", file.length()),
        kind = "audio",
        voiceDuration = seconds,
        waveform = waveform,
    )

    /** Location share; a non-null [liveMinutes] starts live sharing until it expires. */
    fun sendLocation(lat: Double, lon: Double, liveMinutes: Int?) =
        viewModelScope.launch {
            try {
                // The socket may have delivered the message first, so it is appended only if
                // absent.
                val m = apiCall { api.sendLocation(dialogId, LocationIn(lat, lon, liveMinutes)) }
                _messages.update { list -> if (list.any { it.id == m.id }) list else list + m }
                // The end time is absolute. For example, 15 minutes gives now plus 900,000 ms.
                if (liveMinutes != null) LocationShareService.start(context, m.id,
                    System.currentTimeMillis() + liveMinutes * 60_000L)
            } catch (e: ApiException) {
                _errors.tryEmit(e.message)
            }
        }

    fun stopLive(m: ChatMessageOut) {
        // A share running in the local service is stopped there. Otherwise the server is told
        // directly and failures are ignored. The live flag is cleared locally either way.
        if (m.id in LocationShareService.active.value) LocationShareService.stop(context, m.id)
        else viewModelScope.launch { runCatching { apiCall { api.stopLocation(m.id) } } }
        _messages.update { list -> list.map {
            if (it.id == m.id) it.copy(location = it.location?.copy(live = false)) else it } }
    }

    /** Screen visibility: while active, this dialog's pushes are muted and incoming messages marked read. */
    fun setActive(value: Boolean) {
        // Being on screen mutes pushes for this dialog, removes its notification and marks it
        // read. When leaving, the mute is cleared only if it still points at this dialog, so a
        // chat that became active since keeps its own.
        active = value
        if (value) {
            notifier.activeDialogId = dialogId
            notifier.dismissDialog(dialogId)
            markRead()
        } else if (notifier.activeDialogId == dialogId) notifier.activeDialogId = null
    }

    /** Mark incoming messages read locally and on the server. */
    private fun markRead() {
        // Nothing unread means no local update and no socket or HTTP request.
        if (_messages.value.none { !it.isOutgoing && !it.isRead }) return
        _messages.update { list -> list.map {
            if (it.isOutgoing) it else it.copy(isRead = true) } }
        // `send` returns false when there is no socket or it is closing; HTTP is then used
        // instead, with failures ignored.
        if (socket?.send("""{"type":"read"}""") != true)
            viewModelScope.launch { runCatching { apiCall { api.readDialog(dialogId) } } }
    }

    fun loadOlder() {
        // The loading guard prevents overlapping page requests. On failure `hasMore` stays true,
        // so a later call can retry.
        if (!hasMore || _loading.value) return
        val oldest = _messages.value.firstOrNull()?.id ?: return
        _loading.value = true
        viewModelScope.launch {
            runCatching { apiCall { api.messages(dialogId, beforeId = oldest) } }.onSuccess {
                _messages.value = it.items + _messages.value
                hasMore = it.hasMore
            }
            _loading.value = false
        }
    }

    /** Queue a message and deliver it. */
    fun send(
        text: String,
        file: PickedFile? = null,
        kind: String? = null,
        share: ShareItemOut? = null,
        voiceDuration: Double? = null,
        waveform: List<Int> = emptyList(),
    ) {
        // `nanoTime` serves as the local id. Text is trimmed before the emptiness check, so
        // whitespace alone with no file or share sends nothing.
        val message = PendingMessage(System.nanoTime(), text.trim(),
            OffsetDateTime.now().toString(), file = file, kind = kind, share = share,
            voiceDuration = voiceDuration, waveform = waveform)
        if (message.text.isEmpty() && file == null && share == null) return
        _pending.update { it + message }
        deliver(message)
    }

    fun retry(p: PendingMessage) {
        // The same entry is redelivered under its original local id, with its failed mark cleared
        // first.
        _pending.update { list -> list.map { if (it.localId == p.localId) it.copy(failed = false) else it } }
        deliver(p)
    }

    fun discard(p: PendingMessage) = _pending.update { it.filter { q -> q.localId != p.localId } }

    /**
     * Each delivery runs in its own coroutine, so several queued messages can be in flight at
     * once.
     */
    private fun deliver(p: PendingMessage) = viewModelScope.launch {
        // The socket "message" event may have added this id already; the pending entry is
        // removed either way, and a failure marks it failed.
        deliverMessage(p, this@ChatViewModel)
    }

    /** Optimistic toggle, sent over the socket or, failing that, over HTTP. */
    fun react(m: ChatMessageOut, emoji: String) {
        // Without a known user id no reaction is toggled. The change is applied locally first; the
        // HTTP response replaces it, and an error leaves the optimistic state in place.
        val self = selfId ?: return
        _messages.update { list -> list.map {
            if (it.id == m.id) it.copy(reactions = it.reactions.toggleMine(self, emoji)) else it } }
        // Wrapping the emoji in `JsonPrimitive` quotes and escapes it inside the hand-built JSON.
        val sent = socket?.send("""{"type":"reaction","message_id":${m.id},"emoji":${
            JsonPrimitive(emoji)}}""") == true
        if (!sent) viewModelScope.launch {
            try {
                val r = apiCall { api.react(m.id, ReactionIn(emoji)) }
                _messages.update { list -> list.map {
                    if (it.id == m.id) it.copy(reactions = r) else it } }
            } catch (e: ApiException) {
                _errors.tryEmit(e.message)
            }
        }
    }

    /** Removes my current reaction and adds [emoji], unless it was the one removed. */
    private fun List<ReactionOut>.toggleMine(myId: Int, emoji: String): List<ReactionOut> {
        // Each user has at most one chip marked mine. With 👍 at 2 (mine) and ❤️ at 1, toggling ❤️
        // gives 👍 at 1 and ❤️ at 2 (mine). Toggling 👍 instead gives 👍 at 1 and ❤️ at 1, since
        // removing the current reaction is the whole toggle.
        val previous = firstOrNull { it.mine }?.emoji
        var out = map {
            if (it.mine) it.copy(count = it.count - 1, userIds = it.userIds - myId, mine = false) else it
        }.filter { it.count > 0 }
        if (previous != emoji) {
            out = if (out.any { it.emoji == emoji }) out.map {
                if (it.emoji == emoji) it.copy(count = it.count + 1, userIds = it.userIds + myId, mine = true)
                else it
            } else out + ReactionOut(emoji, 1, listOf(myId), true)
        }
        return out
    }

    /** Fetch the items offered in the share picker, server-filtered by [q]. */
    fun loadShareable(kind: String, scope: String, q: String) {
        // Cancelling the previous fetch keeps an older query's result from overwriting a newer
        // one. null means loading, failure yields an empty list, and a blank query is sent
        // empty.
        shareJob?.cancel()
        _shareItems.value = null
        shareJob = viewModelScope.launch {
            // `runCatching` also catches cancellation. `ensureActive` rethrows it, so a cancelled
            // fetch never writes an empty list over a newer one.
            _shareItems.value = runCatching { apiCall { api.shareable(kind, scope, q.ifBlank { "" }) } }
                .getOrElse { ensureActive(); emptyList() }
        }
    }

    /** Sends a typing signal, at most once every 3 seconds. */
    fun sendTyping() {
        val now = System.currentTimeMillis()
        // With the last signal at 10,000 and now at 12,500, the call is skipped; at 13,000 it
        // sends. Only the true state is ever sent.
        if (now - lastTypingSent < 3_000) return
        lastTypingSent = now
        socket?.send("""{"type":"typing","is_typing":true}""")
    }

    /** Deletes the dialog; returns the error message, or null on success. */
    suspend fun delete(): String? = try {
        // Overloads the message `delete`; this one removes the whole dialog and reports failure as
        // text instead of through `errors`.
        apiCall { api.deleteDialog(dialogId) }
        null
    } catch (e: ApiException) {
        e.message
    }

    /** Unblock the peer; returns the error message, or null on success. */
    suspend fun unblock(): String? {
        // Without a peer or slug it returns null, the same result as success.
        val slug = _peer.value?.otherUser?.slug ?: return null
        return try {
            apiCall { api.unblock(slug) }
            _peer.update { it?.copy(blocked = false) }
            null
        } catch (e: ApiException) {
            e.message
        }
    }

    override fun onCleared() {
        // Runs before the id is zeroed, so the notifier check still matches this dialog. Zeroing
        // the id then stops any pending reconnect, and code 1000 closes the socket normally.
        setActive(false)
        dialogId = 0
        socket?.close(1000, null)
    }
}
