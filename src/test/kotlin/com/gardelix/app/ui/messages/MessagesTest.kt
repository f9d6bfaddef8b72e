package com.gardelix.app.ui.messages

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.Realtime
import com.gardelix.app.data.api.LoginIn
import com.gardelix.app.data.api.MessageIn
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.location.LocationShareService
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.common.Load
import com.gardelix.stubs.StubBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The graph as NetworkModule builds it, signed in as Demo on the stand-in; Mira answers. */
private class Stand {
    val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    val ctx: Application = ApplicationProvider.getApplicationContext()
    val tokens = TokenStore(ctx)
    val client = NetworkModule.okHttp(AuthInterceptor(tokens))
    val api = NetworkModule.api(client, NetworkModule.json())
    val auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    val notifier = ChatNotifier(ctx)
    private var miraToken = ""
    val miraClient = OkHttpClient.Builder()
        .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $miraToken").build()) }.build()
    val mira = NetworkModule.api(miraClient, NetworkModule.json())

    init { runBlocking { auth.login("demo@gardelix.test", "demo12345"); miraToken = mira.login(LoginIn("mira@gardelix.test", "mira12345")).token } }

    fun chat() = ChatViewModel(ctx, api, client, auth, notifier, NetworkModule.json())

    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessagesTest {
    @Test fun `history, read, send, live events, edit, pin, react, delete, clear`() = with(Stand()) {
        val d = runBlocking { api.openDialog("mira").also { mira.sendMessage(it.id, MessageIn("привет")) } }
        val vm = chat()
        vm.open(d.id)
        until { vm.messages.value.size == 1 }
        vm.setActive(true)
        assertEquals(d.id, notifier.activeDialogId)
        until { runBlocking { mira.messages(d.id) }.items.single().isRead }

        vm.send("  как дела  ")
        until { vm.messages.value.size == 2 && vm.pending.value.isEmpty() }
        runBlocking { mira.sendMessage(d.id, MessageIn("норм")) }
        val ws = miraClient.newWebSocket(Request.Builder().url(backend.baseUrl.replace("api/v1/", "ws/chat/${d.id}/")).build(),
            object : WebSocketListener() {})
        until { ws.send("""{"type":"typing","is_typing":true}""") && vm.typing.value && vm.online.value }
        until { vm.messages.value.map { it.text } == listOf("привет", "как дела", "норм") }
        val (_, mine, theirs) = vm.messages.value

        vm.edit(mine, "как ты?")
        vm.togglePin(mine)
        vm.react(theirs, "🔥")
        until { vm.pinned.value.map { it.id } == listOf(mine.id) && vm.messages.value[1].edited }
        until { backend.state.messages[theirs.id]?.reactions == mapOf(1 to "🔥") && vm.messages.value[2].reactions.single().mine }
        vm.delete(mine, true)
        until { vm.messages.value.size == 2 && vm.pinned.value.isEmpty() && backend.state.messages[mine.id] == null }
        vm.clear(false)
        until { vm.messages.value.isEmpty() }
        assertEquals(0 to 2, runBlocking { api.messages(d.id).items.size to mira.messages(d.id).items.size })
    }

    @Test fun `a blocked send waits for a retry, then voice, shared track, live location`() = with(Stand()) {
        val d = runBlocking { api.openDialog("mira").also { api.block("mira") } }
        val vm = chat()
        vm.open(d.id)
        until { vm.peer.value?.blocked == true }
        vm.send("эй")
        until { vm.pending.value.singleOrNull()?.failed == true }
        assertEquals(null, runBlocking { vm.unblock() })
        vm.retry(vm.pending.value.single())
        until { vm.pending.value.isEmpty() && vm.messages.value.single().text == "эй" }

        vm.sendVoice(File(ctx.cacheDir, "v.m4a").apply { writeBytes(ByteArray(64)) }, 1.5, listOf(3, 31))
        val track = runBlocking { api.shareable("track", "mine") }.first()
        vm.send("", share = track)
        vm.sendLocation(55.75, 37.62, 15)
        until { vm.messages.value.size == 4 && vm.messages.value.any { it.location?.live == true && it.id in LocationShareService.active.value } }
        assertEquals(listOf(3, 31), vm.messages.value.firstNotNullOf { it.voice }.waveform)
        assertEquals(track.id, vm.messages.value.firstNotNullOf { it.track }.id)
        vm.stopLive(vm.messages.value.first { it.location != null })
        assertEquals(false, vm.messages.value.firstNotNullOf { it.location }.live)
    }

    @Test fun `live refresh of notifications and dialogs, read all in a filter, read one, delete`() = with(Stand()) {
        runBlocking { mira.follow("demo") }
        val realtime = Realtime(client, auth, notifier).apply { start() }
        val vm = NotificationsViewModel(api, auth, realtime)
        val dialogs = DialogsViewModel(api, realtime).apply { load() }
        val items = { vm.pager.state.value.items }
        until { items().size == 1 && auth.unread.value == 1 && backend.state.appSockets[1].orEmpty().isNotEmpty() }

        runBlocking { mira.openDialog("demo").also { mira.sendMessage(it.id, MessageIn("привет")) } }
        until { items().size == 2 && (dialogs.dialogs.value as? Load.Ready)?.data?.singleOrNull()?.unread == 1 }
        assertEquals(2, auth.unread.value)
        vm.setFilter("messages")
        until { items().map { it.verb } == listOf("message") }
        vm.readAll()
        until { auth.unread.value == 1 && items().single().isRead }
        vm.setFilter("all")
        until { items().size == 2 }
        vm.read(items().first { !it.isRead })
        until { auth.unread.value == 0 }
        vm.delete(items().first())
        until { items().size == 1 }
        assertEquals(1, runBlocking { api.notifications() }.items.size)
        realtime.stop()
    }
}
