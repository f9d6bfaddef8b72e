/*
 * Checks how apiCall turns failed GardelixApi calls into ApiException. A 400 body gives its detail
 * and code, a bodyless 502 gives a fixed message prefix, and a refused connection gives status 0
 * with code "network". A MockWebServer on loopback serves the queued responses in order. Each call
 * through failure builds a fresh Retrofit client against a given port.
 */
package com.gardelix.app.data.api

import retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import java.net.InetAddress

/** apiCall around a real GardelixApi call: the server's detail, maintenance and network errors. */
class ApiCallTest {
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }

    private fun api(port: Int = server.port): GardelixApi = Retrofit.Builder()
        .baseUrl("http://127.0.0.1:$port/api/v1/")
        .client(OkHttpClient())
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(GardelixApi::class.java)

    /**
     * The cast throws ClassCastException if apiCall succeeds or fails with any other type, so a
     * wrong outcome fails the test right here.
     */
    private fun failure(api: GardelixApi): ApiException = runBlocking {
        runCatching { apiCall { api.passwordReset(EmailIn("a@b.c")) } }.exceptionOrNull() as ApiException
    }

    @After fun stop() = server.shutdown()

    @Test fun `detail of a 400, maintenance on a 502, network message when refused`() {
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"detail":"Неверный email","code":"bad_email"}"""))
        server.enqueue(MockResponse().setResponseCode(502))
        val bad = failure(api())
        assertEquals(400, bad.status)
        assertEquals("Неверный email", bad.message)
        assertEquals("bad_email", bad.code)
        val down = failure(api())
        assertEquals(502, down.status)
        assertTrue(down.message, down.message.startsWith("Сервер временно недоступен"))
        // takeRequest returns the earliest recorded request, so this is the path of the 400 call;
        // both calls use the same endpoint.
        assertEquals("/api/v1/auth/password-reset", server.takeRequest().path)

        // A port is taken from a server that is shut down at once, so nothing listens on it and
        // the connection is refused.
        val closed = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        val port = closed.port
        closed.shutdown()
        val refused = failure(api(port))
        assertEquals(0, refused.status)
        assertEquals("network", refused.code)
        assertTrue(refused.message, refused.message.startsWith("Не удалось подключиться к серверу"))
    }
}
