package com.gardelix.app.data.api

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import kotlinx.serialization.json.Json
import retrofit2.HttpException

/**
 * Unknown keys are ignored so extra fields in an error body don't make parsing fail.
 */
private val errorJson = Json { ignoreUnknownKeys = true }

/** Подсказка про VPN, добавляемая к сообщениям о сетевых ошибках. */
const val VPN_HINT = "Если включён VPN — выключите его: с VPN сервер Gardelix может быть недоступен."

/**
 * Приводит сетевую ошибку к понятному тексту с подсказкой про VPN.
 * Для неизвестных типов ошибок возвращается сообщение об отсутствии соединения.
 */
internal fun networkErrorMessage(e: Throwable): String = when (e) {
    is UnknownHostException ->
        "Нет соединения с сервером. Проверьте интернет. $VPN_HINT"
    is SocketTimeoutException ->
        "Сервер не ответил вовремя. $VPN_HINT Если VPN выключен — попробуйте ещё раз чуть позже."
    is ConnectException, is SSLException ->
        "Не удалось подключиться к серверу. $VPN_HINT"
    else -> "Нет соединения с сервером. Проверьте интернет. $VPN_HINT"
}

/**
 * Превращает сетевые/HTTP-ошибки в [ApiException] с понятным русским сообщением.
 *
 * Тело ошибки разбирается как `{"detail": "..."}`. Если `detail` нет или он пустой,
 * подставляем своё понятное сообщение (отдельное для 502/503/504).
 */
suspend fun <T> apiCall(block: suspend () -> T): T = try {
    // Only HttpException and IOException are mapped; any other exception propagates unchanged.
    block()
} catch (e: HttpException) {
    val raw = e.response()?.errorBody()?.string().orEmpty()
    // Any decoding failure, including an empty or non-JSON body, yields null and the fallback
    // message below.
    val parsed = runCatching { errorJson.decodeFromString(ApiErrorBody.serializer(), raw) }.getOrNull()
    // A blank detail counts as missing.
    val message = parsed?.detail?.takeIf { it.isNotBlank() } ?: when (e.code()) {
        502, 503, 504 ->
            "Сервер временно недоступен — идёт обновление или профилактика. " +
                "Попробуйте через пару минут"
        else -> "Ошибка сервера (${e.code()})"
    }
    // Without a parsed body, the code defaults to "error" and errors to an empty map.
    throw ApiException(e.code(), message, parsed?.code ?: "error", parsed?.errors ?: emptyMap())
} catch (e: IOException) {
    // Нет сети / обрыв / таймаут / сбой TLS → дружелюбное сообщение + подсказка про VPN.
    throw ApiException(0, networkErrorMessage(e), "network")
}
