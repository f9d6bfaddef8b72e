package com.gardelix.app.data.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps the bearer token on API calls. A 401 for the current token signs
 * the user out by clearing the stored token.
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val tokens: TokenStore,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Read once so the header and the 401 check below both use the token actually sent.
        val token = tokens.token.value
        // Without a token the request goes out unchanged, and a 401 then clears nothing.
        val request = if (token != null) {
            chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        } else chain.request()

        val response = chain.proceed(request)
        // The clear runs on a separate coroutine; the response is returned without waiting for it.
        if (response.code == 401 && token != null && token == tokens.token.value) {
            // Only clear if the token wasn't already swapped in the meantime.
            CoroutineScope(Dispatchers.IO).launch { tokens.clear() }
        }
        return response
    }
}
