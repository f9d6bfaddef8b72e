package com.gardelix.app.ui.messages

import android.app.Application
import com.gardelix.app.data.api.MessageIn
import com.gardelix.app.location.LocationShareService
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatViewModelTest {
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
        until { backend.state.messages[theirs.id]?.reactions == mapOf(1 to "🔥") }
        assertTrue(vm.messages.value[2].reactions.single().mine)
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
        until { vm.messages.value.any { it.location?.live == true && it.id in LocationShareService.active.value } }
        until { vm.messages.value.size == 4 }
        assertEquals(listOf(3, 31), vm.messages.value.firstNotNullOf { it.voice }.waveform)
        assertEquals(track.id, vm.messages.value.firstNotNullOf { it.track }.id)
        val place = vm.messages.value.first { it.location != null }
        assertEquals(place.id, shadowOf(ctx).nextStartedService.getIntExtra("message_id", 0))
        vm.stopLive(place)
        assertEquals(false, vm.messages.value.firstNotNullOf { it.location }.live)
    }
}
