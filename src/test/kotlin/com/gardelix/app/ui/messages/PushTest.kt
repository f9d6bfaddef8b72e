package com.gardelix.app.ui.messages

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.GardelixMessagingService
import com.gardelix.app.push.GardelixMessagingService_MembersInjector
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushTest {
    @Test fun `a push shows once, not for the open dialog, a dismiss removes it, a tap opens its target`() {
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifier = ChatNotifier(ctx)
        val service = GardelixMessagingService().also { GardelixMessagingService_MembersInjector.injectNotifier(it, notifier) }
        val shown = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage(bundleOf("type" to "notification", "events" to "1", *data)))
        repeat(2) { push("id" to "5", "verb" to "message", "dialog_id" to "7", "actor" to "Мира") }
        val chat = shown.allNotifications.single()
        assertEquals(ChatNotifier.CHANNEL_MESSAGES, chat.channelId)
        assertEquals(7, shadowOf(chat.contentIntent).savedIntent.getIntExtra(ChatNotifier.EXTRA_DIALOG, 0))

        notifier.activeDialogId = 8
        push("id" to "6", "verb" to "message", "dialog_id" to "8")
        push("type" to "dismiss", "dialog_id" to "7")
        assertEquals(0, shown.allNotifications.size)
        push("id" to "9", "verb" to "like", "track_id" to "3")
        val like = shown.allNotifications.single()
        assertEquals(ChatNotifier.CHANNEL_ACTIVITY, like.channelId)
        assertEquals(3, shadowOf(like.contentIntent).savedIntent.getIntExtra(ChatNotifier.EXTRA_TRACK, 0))
    }
}
