/*
 * Drives push handling under Robolectric. The first test feeds RemoteMessage data bundles straight
 * into GardelixMessagingService, with a real ChatNotifier injected, and reads back what the shadow
 * NotificationManager holds. The second starts a StubBackend and a FirebaseApp whose instance-id
 * token comes from FcmToken. It then checks that sign-in, token rotation and sign-out add and
 * remove the demo user's push tokens on the server. Backend state is read only under its lock, and
 * coroutine work is awaited while the main looper is idled.
 */
package com.gardelix.app.ui.messages

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import android.os.Looper
import androidx.core.os.bundleOf
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.GardelixMessagingService
import com.gardelix.app.push.GardelixMessagingService_MembersInjector
import com.gardelix.app.push.PushRegistrar
import com.gardelix.stubs.StubBackend
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // Granting POST_NOTIFICATIONS first keeps a missing runtime permission from holding back
        // the notifier's posts.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notifier = ChatNotifier(ctx)
        // Read right after the notifier is built, the channel map must hold exactly these two
        // channels with these importances, so building ChatNotifier is expected to create them;
        // any extra channel fails the equality.
        val channels = ctx.getSystemService(NotificationManager::class.java)!!.notificationChannels.associate { it.id to it.importance }
        assertEquals(mapOf(ChatNotifier.CHANNEL_MESSAGES to NotificationManager.IMPORTANCE_HIGH, ChatNotifier.CHANNEL_ACTIVITY to NotificationManager.IMPORTANCE_DEFAULT), channels)
        // The service is built with its plain constructor and given the notifier through the
        // members injector by hand, so no DI graph or service lifecycle runs.
        val service = GardelixMessagingService().also { GardelixMessagingService_MembersInjector.injectNotifier(it, notifier) }
        val shown = shadowOf(ctx.getSystemService(NotificationManager::class.java))
        // Every push carries type "notification" and events "1". A pair with the same key in data
        // replaces them, because later bundleOf pairs overwrite earlier keys, and the dismiss push
        // below uses this to change its type.
        fun push(vararg data: Pair<String, String>) =
            service.onMessageReceived(RemoteMessage(bundleOf("type" to "notification", "events" to "1", *data)))
        // The same id 5 is delivered twice but must leave a single notification, and its content
        // intent must carry dialog 7 in EXTRA_DIALOG.
        repeat(2) { push("id" to "5", "verb" to "message", "dialog_id" to "7", "actor" to "Мира") }
        val chat = shown.allNotifications.single()
        assertEquals(ChatNotifier.CHANNEL_MESSAGES, chat.channelId)
        assertEquals(7, shadowOf(chat.contentIntent).savedIntent.getIntExtra(ChatNotifier.EXTRA_DIALOG, 0))

        notifier.activeDialogId = 8
        // With dialog 8 marked as the open one, this message is expected to post nothing.
        push("id" to "6", "verb" to "message", "dialog_id" to "8")
        // The dismiss for dialog 7 removes the first notification, so the count drops to zero
        // rather than one.
        push("type" to "dismiss", "dialog_id" to "7")
        assertEquals(0, shown.allNotifications.size)
        // A like on track 3 goes to the activity channel and is the only notification left, so
        // single() finds it.
        push("id" to "9", "verb" to "like", "track_id" to "3")
        val like = shown.allNotifications.single()
        assertEquals(ChatNotifier.CHANNEL_ACTIVITY, like.channelId)
        assertEquals(3, shadowOf(like.contentIntent).savedIntent.getIntExtra(ChatNotifier.EXTRA_TRACK, 0))
        // A push without an events count shows too.
        service.onMessageReceived(RemoteMessage(bundleOf("type" to "notification", "id" to "10", "verb" to "follow")))
        // The like and the follow: two notifications.
        assertEquals(2, shown.allNotifications.size)
    }

    /** FCM's token as FirebaseMessaging reads it where an instance-id provider is registered: the one Firebase config this host lacks. */
    class FcmToken : ComponentRegistrar, FirebaseInstanceIdInternal {
        /**
         * Registers this same object as the factory, so the instance that Firebase builds from the
         * discovery metadata answers every FirebaseInstanceIdInternal lookup.
         */
        override fun getComponents() = listOf(Component.builder(FirebaseInstanceIdInternal::class.java).factory { this }.build())
        override fun getId() = "iid"
        /**
         * Both token reads return current, so assigning it changes what the next read sees.
         */
        override fun getToken() = current
        override fun getTokenTask() = Tasks.forResult(current)
        /**
         * No listener is kept here, so the test announces a rotation itself by calling onNewToken.
         */
        override fun deleteToken(senderId: String, scope: String) {}
        override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {}
        /**
         * Written on the test thread and possibly read on Firebase's worker threads. It starts at
         * "fcm-1", which the sign-in step waits to see registered.
         */
        companion object { @Volatile var current = "fcm-1" }
    }

    @Test fun `the FCM token is registered at sign-in, again when it rotates, and removed at sign-out`() {
        // The API URL property is set to this backend's address before NetworkModule builds the
        // client below.
        val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        // Firebase finds its components through the discovery service's metadata, as the merged manifest lists them.
        shadowOf(ctx.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = ctx.packageName
            name = ComponentDiscoveryService::class.java.name
            // Each registrar class is listed under the key prefix that Firebase component
            // discovery reads, with ComponentRegistrar as its value. This gives the app Messaging,
            // Installations and the FcmToken provider.
            metaData = bundleOf(*listOf(FirebaseMessagingRegistrar::class.java, FirebaseInstallationsRegistrar::class.java, FcmToken::class.java)
                .map { "com.google.firebase.components:${it.name}" to "com.google.firebase.components.ComponentRegistrar" }.toTypedArray())
        })
        // This is the default app, deleted in finally so that a later initialization in the same
        // process does not meet an existing default app.
        FirebaseApp.initializeApp(ctx, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("gardelix").setApiKey("key").build())
        try {
            val tokens = TokenStore(ctx)
            // One TokenStore feeds the interceptor, the registrar and the repository, so the
            // session that login stores is what authorises the push-device calls.
            val api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
            val registrar = PushRegistrar(ctx, api, tokens)
            val auth = AuthRepository(api, tokens, registrar)
            val demo = backend.state.users.getValue(1)
            // Polls for up to 10 seconds. Each check runs under the backend's lock, and between
            // checks the main looper is idled so that queued main-thread work runs, followed by a
            // 20 ms sleep. A timeout reports the tokens seen so far.
            fun until(done: () -> Boolean) {
                val end = System.currentTimeMillis() + 10_000
                while (!synchronized(backend.state) { done() }) {
                    check(System.currentTimeMillis() < end) { "timed out; push tokens: ${demo.pushTokens}" }
                    shadowOf(Looper.getMainLooper()).idle()
                    Thread.sleep(20)
                }
            }
            // The token is read on the main thread, which the test runs: the calls go off it.
            fun call(block: suspend () -> Unit) = CoroutineScope(Dispatchers.IO).launch { block() }.let { job -> until { job.isCompleted } }

            // call returns only once its IO job has completed, polling through until instead of
            // blocking the main thread.
            call { auth.login("demo@gardelix.test", "demo12345") }
            // Registration can finish after login returns, hence the wait rather than an immediate
            // assertion.
            until { "fcm-1" in demo.pushTokens }
            FcmToken.current = "fcm-2"
            // This service gets only the registrar, so onNewToken exercises registration alone.
            val service = GardelixMessagingService().also { GardelixMessagingService_MembersInjector.injectRegistrar(it, registrar) }
            service.onNewToken("fcm-2")
            until { "fcm-2" in demo.pushTokens }
            call { auth.logout() }
            // There is no wait here: logout's job has already completed, so fcm-2 must have been
            // removed inside it.
            assertFalse("fcm-2" in demo.pushTokens)
        } finally {
            FirebaseApp.getInstance().delete()
            backend.shutdown()
        }
    }
}
