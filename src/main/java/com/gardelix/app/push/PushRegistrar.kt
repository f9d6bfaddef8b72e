package com.gardelix.app.push

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.gardelix.app.data.api.PushDeviceIn
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.TokenStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * FCM-токен ↔ бэкенд: после входа и на onNewToken регистрируем токен, при выходе снимаем.
 * Повторную регистрацию того же токена пропускаем.
 *
 * Всё через [available]: если FirebaseApp не сконфигурирован — без крэша, просто не регистрируем токен.
 */
@Singleton
class PushRegistrar @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: GardelixApi,
    private val tokens: TokenStore,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later syncs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var sentToken: String? = null

    /**
     * Any exception from the lookup counts as not configured.
     */
    val available: Boolean
        get() = runCatching { FirebaseApp.getApps(context).isNotEmpty() }.getOrDefault(false)

    /** Текущий live-токен из FCM. null — если Firebase не сконфигурирован или токен не получен. */
    private suspend fun currentToken(): String? {
        if (!available) return null
        // A failed fetch resumes with null rather than throwing, so callers just skip.
        return suspendCancellableCoroutine { cont ->
            FirebaseMessaging.getInstance().token
                .addOnSuccessListener { cont.resume(it) }
                .addOnFailureListener { cont.resume(null) }
        }
    }

    /** Регистрируем токен на бэкенде (после входа / при получении нового токена). */
    fun sync(newToken: String? = null) {
        if (tokens.token.value == null || !available) return
        scope.launch {
            val token = newToken ?: currentToken() ?: return@launch
            // Duplicates are skipped only for a token fetched from FCM; an explicit token is
            // always sent.
            if (token == sentToken && newToken == null) return@launch
            // On failure sentToken stays unchanged, so the next sync retries.
            runCatching { apiCall { api.addPushDevice(PushDeviceIn(token)) } }
                .onSuccess { sentToken = token }
        }
    }

    /** Снимаем токен с бэкенда при выходе. */
    suspend fun unregister() {
        val token = currentToken() ?: return
        runCatching { apiCall { api.removePushDevice(PushDeviceIn(token)) } }
        // Cleared even if removal failed, so the next login registers again.
        sentToken = null
    }
}
