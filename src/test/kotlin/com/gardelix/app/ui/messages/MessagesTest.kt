/*
 * These tests cover the chat, the notifications and the dialog list, first through their view
 * models and then inside the running app, all against StubBackend. Stand builds the app's network
 * graph signed in as the demo account. It also builds a second client logged in as the peer
 * account, which sends messages, follows, and opens a chat socket. Server state is read and seeded
 * under a lock on backend.state, and waits poll while idling the main looper. The app tests cover
 * paging, a pinned message, reconnecting after a dropped socket, attachments picked through a
 * shadowed system picker, playback, and sharing a map point through the map's JavaScript bridge.
 */
package com.gardelix.app.ui.messages

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.RunningApp
import com.gardelix.app.data.Realtime
import com.gardelix.app.data.api.LoginIn
import com.gardelix.app.data.api.MessageIn
import com.gardelix.app.data.api.NotificationTarget
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.location.LocationShareService
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.common.Load
import com.gardelix.stubs.Dialog
import com.gardelix.stubs.Message
import com.gardelix.stubs.StubBackend
import com.gardelix.stubs.now
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The graph as NetworkModule builds it, signed in as Demo on the stand-in; Mira answers. */
private class Stand(val backend: StubBackend) {
    val ctx: Application = ApplicationProvider.getApplicationContext()
    val tokens = TokenStore(ctx)
    val client = NetworkModule.okHttp(AuthInterceptor(tokens))
    val api = NetworkModule.api(client, NetworkModule.json())
    val auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    val notifier = ChatNotifier(ctx)
    /**
     * Empty until init logs in. The interceptor reads this var on every request, so the client
     * built before the login still sends the new token.
     */
    private var miraToken = ""
    val miraClient = OkHttpClient.Builder()
        .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $miraToken").build()) }.build()
    val mira = NetworkModule.api(miraClient, NetworkModule.json())

    /**
     * Both accounts log in before any test code runs, so the demo account is user 1 and the peer's
     * client is ready.
     */
    init { runBlocking { auth.login("demo@gardelix.test", "demo12345"); miraToken = mira.login(LoginIn("mira@gardelix.test", "mira12345")).token } }

    fun chat() = ChatViewModel(ctx, api, client, auth, notifier, NetworkModule.json())

    fun until(done: () -> Boolean) {
        // Unlike the looper-clock waits, this deadline is 5 s of wall time.
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

/** The chat's ViewModels against the stand-in, and the chat in the running app. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    @get:Rule val compose = createEmptyComposeRule()
    private val running = RunningApp(compose, backend)
    @After fun stop() { running.close(); backend.shutdown() }

    @Test fun `history, read (its notification gone), send, live events, edit, pin and unpin, react, delete and clear for both or me`() = with(Stand(backend)) {
        // The peer writes first, so the chat opens with one unread message.
        val d = runBlocking { api.openDialog("mira").also { mira.sendMessage(it.id, MessageIn("привет")) } }
        val vm = chat()
        vm.open(d.id)
        until { vm.messages.value.size == 1 }
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A notification for this dialog is posted, then removed once the chat becomes active.
        // That is why the count goes from 1 to 0.
        notifier.show(mapOf("id" to "1", "events" to "1", "verb" to "message", "dialog_id" to "${d.id}"))
        val shown = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        assertEquals(1, shown.allNotifications.size)
        vm.setActive(true)
        assertEquals(d.id to 0, notifier.activeDialogId to shown.allNotifications.size)
        // Opening the chat marks the message read, which the peer sees through its own API.
        until { runBlocking { mira.messages(d.id) }.items.single().isRead }

        // Padded text; the wait checks that the sent message lands and no pending copy remains.
        vm.send("  как дела  ")
        until { vm.messages.value.size == 2 && vm.pending.value.isEmpty() }
        runBlocking { mira.sendMessage(d.id, MessageIn("норм")) }
        // The socket URL is the API base with api/v1/ swapped for ws/chat/<dialog id>/.
        val ws = miraClient.newWebSocket(Request.Builder().url(backend.baseUrl.replace("api/v1/", "ws/chat/${d.id}/")).build(),
            object : WebSocketListener() {})
        // The typing event is sent again each round until the view model shows the peer both
        // typing and online.
        until { ws.send("""{"type":"typing","is_typing":true}""") && vm.typing.value && vm.online.value }
        until { vm.messages.value.map { it.text } == listOf("привет", "как дела", "норм") }
        // Destructured in the order of the texts above: the peer's first message, ours, then the
        // peer's reply.
        val (_, mine, theirs) = vm.messages.value

        vm.edit(mine, "как ты?")
        until { vm.messages.value[1].edited }
        vm.togglePin(mine)
        until { vm.pinned.value.map { it.id } == listOf(mine.id) && vm.messages.value[1].pinned }
        // The freshly updated copy is passed to unpin, since mine still holds the state from
        // before the pin.
        vm.togglePin(vm.messages.value[1])
        until { vm.pinned.value.isEmpty() && !vm.messages.value[1].pinned }
        vm.togglePin(mine)
        vm.react(theirs, "🔥")
        // Reactions are keyed by user id, and 1 is this account. The pin made just before must
        // also show.
        until { backend.state.messages[theirs.id]?.reactions == mapOf(1 to "🔥") && vm.messages.value[2].reactions.single().mine && vm.pinned.value.size == 1 }
        vm.delete(mine, true)
        // Deleting for both removes the message from the server and also drops it from the pinned
        // list.
        until { vm.messages.value.size == 2 && vm.pinned.value.isEmpty() && backend.state.messages[mine.id] == null }
        vm.delete(theirs, false)
        // Deleting for this side only keeps the message on the server and adds user 1 to
        // hiddenFor.
        until { vm.messages.value.size == 1 && backend.state.messages[theirs.id]?.hiddenFor == setOf(1) }
        vm.clear(false)
        until { vm.messages.value.isEmpty() }
        // Clearing for this side empties its history while the peer still sees 2 messages.
        assertEquals(0 to 2, runBlocking { api.messages(d.id).items.size to mira.messages(d.id).items.size })
        vm.clear(true)
        until { runBlocking { mira.messages(d.id) }.items.isEmpty() }
    }

    @Test fun `a blocked send is discarded or retried, then voice, shared track, live location the service pushes until expiry, delete`() = with(Stand(backend)) {
        // The peer is blocked before the chat opens, so sends fail.
        val d = runBlocking { api.openDialog("mira").also { api.block("mira") } }
        val vm = chat()
        vm.open(d.id)
        until { vm.peer.value?.blocked == true }
        vm.send("эй")
        vm.send("лишнее")
        // Both failed sends stay in pending, marked failed, until they are discarded or retried.
        until { vm.pending.value.size == 2 && vm.pending.value.all { it.failed } }
        vm.discard(vm.pending.value.last())
        // unblock returns null on success, and then the one kept message is retried.
        assertEquals(null, runBlocking { vm.unblock() })
        vm.retry(vm.pending.value.single())
        until { vm.pending.value.isEmpty() && vm.messages.value.single().text == "эй" }

        // A 64-byte file sent as a voice note of 1.5 s with the waveform [3, 31].
        vm.sendVoice(File(ctx.cacheDir, "v.m4a").apply { writeBytes(ByteArray(64)) }, 1.5, listOf(3, 31))
        vm.loadShareable("track", "mine", "")
        until { vm.shareItems.value != null }
        val track = vm.shareItems.value!!.first()
        vm.send("", share = track)
        vm.sendLocation(55.75, 37.62, 15)
        // Four messages: the retried text, the voice note, the shared track and the live location.
        // The last one must be registered in LocationShareService.active.
        until { vm.messages.value.size == 4 && vm.messages.value.any { it.location?.live == true && it.id in LocationShareService.active.value } }
        assertEquals(listOf(3, 31), vm.messages.value.firstNotNullOf { it.voice }.waveform)
        assertEquals(track.id, vm.messages.value.firstNotNullOf { it.track }.id)
        // The service pushes this device's position to the live message until its expiry (here a second away), then stops.
        val live = vm.messages.value.first { it.location != null }
        shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(ctx.getSystemService(LocationManager::class.java)).simulateLocation(here(59.94, 30.31))
        LocationShareService.start(ctx, live.id, System.currentTimeMillis() + 1_000)
        // Drains every started service intent and builds the service from the last one, which is
        // the start above.
        val service = Robolectric.buildService(LocationShareService::class.java, generateSequence { shadowOf(ctx).nextStartedService }.last())
            .create().startCommand(0, 1).get()
        until { backend.state.messages[live.id]?.location?.latitude == 59.94 }
        // The expiry was set from the wall clock, so one real second has to pass before the
        // looper's 30 s advance lets the service see it and stop.
        Thread.sleep(1_000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        until { live.id !in LocationShareService.active.value && shadowOf(service).isStoppedBySelf }
        vm.stopLive(vm.messages.value.first { it.location != null })
        assertEquals(false, vm.messages.value.firstNotNullOf { it.location }.live)
        assertEquals(null, runBlocking { vm.delete() })
        // Deleting the dialog hides it for user 1 only.
        assertEquals(setOf(1), backend.state.dialogs.getValue(d.id).hidden)
    }

    @Test fun `live refresh of notifications and dialogs, read all in a filter, read one, delete`() = with(Stand(backend)) {
        runBlocking { mira.follow("demo") }
        // Realtime is started by hand here because no running app starts it, and it is stopped at
        // the end.
        val realtime = Realtime(client, auth, notifier).apply { start() }
        val vm = NotificationsViewModel(api, auth, realtime)
        val dialogs = DialogsViewModel(api, realtime).apply { load() }
        val items = { vm.pager.state.value.items }
        // The follow gives one notification, and the wait also needs this account's app socket to
        // be open so live events arrive.
        until { items().size == 1 && auth.unread.value == 1 && backend.state.appSockets[1].orEmpty().isNotEmpty() }

        runBlocking { mira.openDialog("demo").also { mira.sendMessage(it.id, MessageIn("привет")) } }
        // A new message adds a notification and one unread in the single dialog without a reload.
        until { items().size == 2 && (dialogs.dialogs.value as? Load.Ready)?.data?.singleOrNull()?.unread == 1 }
        assertEquals(2, auth.unread.value)
        vm.setFilter("messages")
        until { items().map { it.verb } == listOf("message") }
        vm.readAll()
        // Reading all within the message filter leaves only the follow unread.
        until { auth.unread.value == 1 && items().single().isRead }
        vm.setFilter("all")
        until { items().size == 2 }
        vm.read(items().first { !it.isRead })
        until { auth.unread.value == 0 }
        vm.delete(items().first())
        until { items().size == 1 }
        // The delete reached the server, not only the pager.
        assertEquals(1, runBlocking { api.notifications() }.items.size)
        realtime.stop()
    }

    /** A dialog of Mira and Demo in the stand-in. */
    private fun dialog() = synchronized(backend.state) { Dialog(backend.state.next(), 2, 1).also { backend.state.dialogs[it.id] = it } }

    /** A message from Mira, put straight into the stand-in (no socket event). */
    private fun say(d: Dialog, text: String, with: Message.() -> Unit = {}) = synchronized(backend.state) {
        // Gets a fresh id, author 2, and the current time. The block can set attachments, as the
        // track id does in the file-picker test.
        Message(backend.state.next(), d.id, 2, text, now()).apply(with).also { backend.state.messages[it.id] = it }
    }

    @Test fun `a chat opened from its notification pages back, jumps to its pin and catches up after a dropped socket`() {
        val d = dialog()
        // 160 messages, more than one page. The first is pinned, and a notification for the dialog
        // goes to user 1.
        val first = (1..160).map { say(d, "сообщение $it") }.first()
        synchronized(backend.state) {
            d.pins += first.id
            backend.state.notify(1, backend.state.users[2], "message", "Мира Лис", "сообщение 160", NotificationTarget("dialog", dialogId = d.id))
        }
        running.start(user = "demo")
        running.tab("Профиль")
        running.click("Уведомления")
        running.click("Мира Лис")
        running.waitFor("сообщение 160")

        // The server drops the chat socket and a message comes meanwhile: the app reconnects and fetches it.
        val sockets = { synchronized(backend.state) { backend.state.chatSockets[d.id].orEmpty().toList() } }
        running.until { sockets().isNotEmpty() }
        // Every server-side chat socket is closed with 1001, the WebSocket going-away code.
        sockets().forEach { it.second.close(1001, null) }
        running.until { sockets().isEmpty() }
        say(d, "пока тебя не было")
        // Each round moves the clock 1 s so the app's reconnect delay can pass.
        running.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); sockets().isNotEmpty() }
        running.waitFor("пока тебя не было")

        // Scrolling up loads older pages; the pinned bar pages on to the first message and shows it.
        running.waitFor("сообщение 70")
        val one = { compose.onAllNodes(hasText("сообщение 1")) }
        // An exact match, so "сообщение 1" doesn't match 10 or 100. Before the jump only the
        // pinned bar shows it, and after paging back the message itself appears too, giving 2.
        assertEquals(1, one().fetchSemanticsNodes().size)
        one().onFirst().performClick()
        running.until { one().fetchSemanticsNodes().size == 2 }
    }

    @Test fun `a photo and an audio file from the picker, a track, a link and the audio that open, a point picked on the map`() {
        running.playback()
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val app = shadowOf(running.ctx as Application)
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val d = dialog()
        say(d, "") { track = 102 }
        say(d, "https://mira.example/news")
        running.start(user = "demo")
        running.tab("Профиль")
        running.click("Сообщения")
        running.click("Мира Лис")

        running.click("Город спит")
        running.until { running.activity.player.state.value.track?.id == 102 }
        // Drains activities started earlier so the link click's intent is the next one.
        while (app.nextStartedActivity != null) Unit
        compose.onNode(hasText("https://mira.example/news"), useUnmergedTree = true).performClick()
        assertEquals("https://mira.example/news", app.nextStartedActivity.dataString)

        attach("Фото", "photo.png")
        // The node with a click action but neither text nor role is the one clicked after the
        // photo is attached. The click inside the dialog that follows closes it.
        compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)).performClick()
        compose.onNode(hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        attach("Аудиофайл", "song.mp3")
        running.click("song.mp3")
        val audio = synchronized(backend.state) { backend.state.messages.values.last().audio!!.url }
        // The uploaded audio's URL must be loaded into the newest MediaPlayer, and that player
        // must be in the started state.
        running.until { players.last().dataSource == DataSource.toDataSource(audio) && players.last().state == ShadowMediaPlayer.State.STARTED }

        // The map opens on this device's position; the point the user pans to goes out, not live.
        shadowOf(running.ctx.getSystemService(LocationManager::class.java)).simulateLocation(here(55.75, 37.62))
        compose.onNodeWithContentDescription("Вложение").performClick()
        running.click("Геопозиция")
        running.until { webView() != null }
        (shadowOf(webView()).getJavascriptInterface("bridge") as MapBridge).onCenter(59.94, 30.31)
        running.click("Отправить эту точку")
        // The point sent is the panned one, not the simulated device position, and it is not live.
        running.until { synchronized(backend.state) { backend.state.messages.values.last().location }?.let { it.latitude == 59.94 && !it.live } == true }
    }

    /** Picks [name] (a small file in the cache) in the system picker that [item] of the attach menu opens. */
    private fun attach(item: String, name: String) {
        compose.onNodeWithContentDescription("Вложение").performClick()
        running.click(item)
        val activity = shadowOf(running.activity)
        // Skips results started for other actions and takes the first GET_CONTENT picker.
        val pick = generateSequence { activity.nextStartedActivityForResult }.first { it.intent.action == Intent.ACTION_GET_CONTENT }
        val file = File(running.ctx.cacheDir, name).apply { writeBytes(ByteArray(256)) }
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The last message's image or audio title ends with the file name once the upload is sent.
        running.until { synchronized(backend.state) { backend.state.messages.values.last().let { it.image ?: it.audio?.title } }?.endsWith(name) == true }
    }

    /** The WebView of the map sheet. */
    private fun webView(): WebView? = WindowManagerGlobal.getInstance().windowViews.firstNotNullOfOrNull(::webView)
    /**
     * Depth-first search through the view tree that returns the first WebView found.
     */
    private fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
}

/** A fresh position of this device. */
private fun here(lat: Double, lon: Double) = Location(LocationManager.GPS_PROVIDER).apply {
    // Both the wall time and elapsedRealtimeNanos are set to now, so the position isn't older than
    // the current moment on either clock.
    latitude = lat; longitude = lon; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
}
