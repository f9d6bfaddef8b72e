/*
 * Receives FCM pushes: a rotated token goes to the registrar, and data messages are routed by
 * their "type" key to show a notification or dismiss by dialog id.
 */
package com.gardelix.app.push

import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Приём FCM-сообщений бэкенда. Payload читается из data-секции.
 */
@AndroidEntryPoint
class GardelixMessagingService : Hilt_GardelixMessagingService() {
    @Inject lateinit var notifier: ChatNotifier
    @Inject lateinit var registrar: PushRegistrar

    /**
     * The explicit token is sent even if unchanged; sync skips it when signed out or Firebase is
     * unavailable.
     */
    override fun onNewToken(token: String) {
        // Ротация токена: если вошли — перерегистрируем новый.
        registrar.sync(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Unknown or missing types are ignored, as is a dismiss whose dialog_id is absent or not
        // an integer.
        when (data["type"]) {
            "notification" -> notifier.show(data)
            "dismiss" -> data["dialog_id"]?.toIntOrNull()?.let { notifier.dismissDialog(it) }
        }
    }
}
