package com.gardelix.app.ui.messages

import android.app.Application
import com.gardelix.app.data.Realtime
import com.gardelix.app.data.api.MessageIn
import com.gardelix.app.ui.common.Load
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsTest {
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
