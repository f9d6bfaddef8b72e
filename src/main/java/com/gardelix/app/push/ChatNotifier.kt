package com.gardelix.app.push

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.transform.CircleCropTransformation
import com.gardelix.app.MainActivity
import com.gardelix.app.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking

/**
 * Показывает системные уведомления по данным push: канал «Сообщения» для личных
 * сообщений и канал «Активность» для всего остального. Тап открывает диалог,
 * страницу трека или экран уведомлений.
 *
 * Для диалога, который сейчас открыт, уведомление не показываем.
 */
@Singleton
class ChatNotifier @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Диалог, открытый на данный момент (или null). */
    @Volatile var activeDialogId: Int? = null

    // Уже показанные уведомления: id → events (не больше 50 последних).
    // Повторный push с тем же id и теми же events не показываем.
    private val shown = LinkedHashMap<String, String>()

    init {
        val nm = context.getSystemService(NotificationManager::class.java)!!
        NotificationChannel(CHANNEL_MESSAGES, "Сообщения", NotificationManager.IMPORTANCE_HIGH)
            .apply { description = "Новые личные сообщения" }
            .also(nm::createNotificationChannel)
        NotificationChannel(CHANNEL_ACTIVITY, "Активность", NotificationManager.IMPORTANCE_DEFAULT)
            .apply { description = "Лайки, комментарии, подписчики, готовые треки" }
            .also(nm::createNotificationChannel)
    }

    private val manager get() = NotificationManagerCompat.from(context)

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33.
     */
    private fun allowed(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    fun show(data: Map<String, String>) {
        if (!allowed()) return

        val id = data["id"] ?: return
        val dialogId = data["dialog_id"]?.toIntOrNull()
        // This runs before dedupe, so a push for the open dialog is not remembered and can still
        // show after the dialog closes.
        if (dialogId != null && dialogId == activeDialogId) return
        synchronized(shown) {
            // То же уведомление с теми же events уже показано — молчим.
            if (shown[id] == data["events"].orEmpty()) return
            shown[id] = data["events"].orEmpty()
            // LinkedHashMap keeps first-insertion order, and re-putting a key does not move it.
            // The 51st distinct id therefore evicts the earliest inserted one.
            if (shown.size > 50) shown.remove(shown.keys.first())
        }

        val isMessage = data["verb"] == "message"
        val title = data["title"]?.takeIf { it.isNotBlank() } ?: "Gardelix"
        val body = data["body"].orEmpty()

        // Тап: личные сообщения открывают ЭТОТ диалог, готовый трек — его страницу,
        // всё остальное открывает ЭКРАН УВЕДОМЛЕНИЙ.
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // A distinct action per push id keeps the PendingIntents of different pushes from
            // being treated as equal, so each keeps its own extras.
            action = "gardelix.open.$id"
            if (dialogId != null) {
                putExtra(EXTRA_DIALOG, dialogId)
                putExtra(EXTRA_NAME, data["actor"].orEmpty())
            }
            data["track_id"]?.toIntOrNull()?.let { putExtra(EXTRA_TRACK, it) }
            if (dialogId == null && data["track_id"] == null) {
                putExtra(EXTRA_NOTIFICATIONS, true)
            }
        }
        // The request code and action both come from id, and FLAG_UPDATE_CURRENT swaps in the
        // latest extras when the same push id repeats.
        val pending = PendingIntent.getActivity(
            context, id.hashCode(), intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val builder = NotificationCompat.Builder(context, if (isMessage) CHANNEL_MESSAGES else CHANNEL_ACTIVITY)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(context, R.color.accent))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pending)
            .setCategory(if (isMessage) Notification.CATEGORY_MESSAGE else Notification.CATEGORY_SOCIAL)
            .setPriority(if (isMessage) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setGroup(if (isMessage) GROUP_MESSAGES else GROUP_ACTIVITY)

        // Аватарка отправителя — крупным значком.
        loadAvatar(data["image"])?.let { builder.setLargeIcon(it) }

        // Any failure from notify is dropped, so one push can never crash the caller.
        runCatching {
            // Одно уведомление на диалог (tag + id): новое сообщение в том же
            // диалоге заменяет прежнее.
            manager.notify(tagFor(dialogId), idFor(dialogId, id), builder.build())
        }
    }

    /** Убирает уведомление диалога и сбрасывает список показанных. */
    fun dismissDialog(dialogId: Int) {
        // Only dialogId matters here, because idFor ignores the id string when a dialog is given.
        manager.cancel(tagFor(dialogId), idFor(dialogId, ""))
        // Clears every remembered push, not just this dialog's, so any of them can be shown again.
        synchronized(shown) { shown.clear() }
    }

    private fun tagFor(dialogId: Int?): String = if (dialogId != null) "dialog" else "activity"
    /**
     * With a dialog, the notification id is the dialog id, so tag "dialog" plus 7 always replaces
     * the last one for dialog 7. Without one, id "123" gives 123 and a non-numeric id gives its
     * hashCode.
     */
    private fun idFor(dialogId: Int?, id: String) = dialogId ?: (id.toIntOrNull() ?: id.hashCode())

    /** Загрузка блокирующая (runBlocking), поэтому только не с главного потока. */
    private fun loadAvatar(url: String?): Bitmap? {
        // runBlocking on the main thread would freeze the UI, so there the notification goes out
        // without a large icon.
        if (url.isNullOrBlank() || Looper.myLooper() == Looper.getMainLooper()) return null
        return runCatching {
            val request = ImageRequest.Builder(context)
                .data(url)
                .size(192)
                .allowHardware(false)
                .transformations(CircleCropTransformation())
                .build()
            val result = runBlocking { Coil.imageLoader(context).execute(request) }
            (result as? SuccessResult)?.let { (it.drawable as? BitmapDrawable)?.bitmap }
        }.getOrNull()
    }

    companion object {
        const val CHANNEL_MESSAGES = "messages"
        const val CHANNEL_ACTIVITY = "activity"

        /** Отдельные группы для сообщений и для активности. */
        private const val GROUP_MESSAGES = "gardelix.messages"
        private const val GROUP_ACTIVITY = "gardelix.activity"

        const val EXTRA_DIALOG = "open_dialog"
        const val EXTRA_NAME = "open_dialog_name"
        const val EXTRA_NOTIFICATIONS = "open_notifications"
        const val EXTRA_TRACK = "open_track"
    }
}
