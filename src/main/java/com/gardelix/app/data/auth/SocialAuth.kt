/*
 * Signs the user in through the system browser or a Telegram bot, then saves the returned token
 * and refreshes the auth repository. For the browser flow, startBrowser must run first: it keeps a
 * random verifier in private preferences and sends only its SHA-256 hash. finishBrowser then pairs
 * the code from the deep link with that verifier. The Telegram flow starts a login on the server,
 * opens the bot link and polls until the login is confirmed, expires or runs out of attempts.
 */
package com.gardelix.app.data.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.ExchangeIn
import com.gardelix.app.data.api.MeOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TelegramStartIn
import com.gardelix.app.data.api.TelegramStatusIn
import com.gardelix.app.data.api.apiCall
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import java.security.SecureRandom
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay

/**
 * Вход через соцсети: 1) открыть сайт в системном браузере
 * с PKCE-челленджем, 2) сайт возвращает в приложение ссылку с параметром code,
 * 3) по коду и verifier получаем токен и сохраняем его на телефоне.
 */
@Singleton
class SocialAuth @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: GardelixApi,
    private val tokens: TokenStore,
    private val auth: AuthRepository,
) {
    private val prefs = context.getSharedPreferences("social_auth", Context.MODE_PRIVATE)

    /**
     * Sent with every exchange and Telegram request and capped at 100 characters.
     */
    private val device = "${Build.MANUFACTURER} ${Build.MODEL}".take(100)

    /** Открывает вход через соцсеть в системном браузере. */
    fun startBrowser(provider: String) {
        // 32 random bytes give a 43-character unpadded URL-safe string, since 256 bits at 6 bits
        // per character round up to 43.
        val bytes = ByteArray(32)
        SecureRandom().nextBytes(bytes)
        val verifier = Base64.encodeToString(
            bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        // Saved before the browser opens so that it is still there when the deep link returns; a
        // new start overwrites any older verifier.
        prefs.edit().putString("verifier", verifier).apply()
        // The challenge is the digest written as 64 lowercase hex characters.
        val challenge = MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray())
            .joinToString("") { "%02x".format(it) }
        open("https://app.example/app/social/$provider/?challenge=$challenge")
    }

    /** Завершает вход после возврата из браузера (deep-link с параметром code). */
    suspend fun finishBrowser(uri: Uri): MeOut {
        val code = uri.getQueryParameter("code")
            ?: throw ApiException(0, "Вход не удался — попробуйте ещё раз", "invalid_code")
        val verifier = prefs.getString("verifier", null)
            ?: throw ApiException(0, "Вход устарел — нажмите кнопку входа ещё раз", "invalid_code")
        val out = apiCall { api.exchange(ExchangeIn(code, verifier, device)) }
        // Cleared after the exchange so the same verifier is not sent a second time.
        prefs.edit().remove("verifier").apply()
        tokens.save(out.token)
        auth.refresh()
        return out.user
    }

    // ── Telegram: открыть бота, ждать подтверждения, принять токен ──────────

    /** Открывает бота и ждёт, пока вход будет подтверждён. */
    suspend fun telegram(): MeOut {
        val start = apiCall { api.telegramStart(TelegramStartIn(device)) }
        open(start.botUrl)
        // ждём подтверждения (опрос каждые 2 с, ≈10 мин).
        repeat(300) {
            delay(2000)
            val s = apiCall { api.telegramStatus(TelegramStatusIn(start.token, device)) }
            // Any status other than ok or expired keeps the loop polling.
            when (s.status) {
                "ok" -> {
                    // An ok status with no result counts as a failure.
                    val out = s.result ?: throw ApiException(0, "Вход не удался", "error")
                    tokens.save(out.token)
                    auth.refresh()
                    return out.user
                }
                "expired" -> throw ApiException(
                    0, "Ссылка для входа устарела — нажмите «Telegram» ещё раз", "expired",
                )
                else -> {}
            }
        }
        throw ApiException(
            0, "Вход не подтверждён — нажмите «Telegram» ещё раз", "expired",
        )
    }

    private fun open(url: String) {
        // NEW_TASK is needed because the injected context is the application context, not an
        // activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
