package com.gardelix.app.ui.messages

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.api.LoginIn
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.ChatNotifier
import com.gardelix.app.push.PushRegistrar
import com.gardelix.stubs.StubBackend
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf

/** The graph as NetworkModule builds it, signed in as Demo on the stand-in; Mira answers. */
internal class Stand {
    val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    val ctx: Application = ApplicationProvider.getApplicationContext()
    val tokens = TokenStore(ctx)
    val client = NetworkModule.okHttp(AuthInterceptor(tokens))
    val api = NetworkModule.api(client, NetworkModule.json())
    val auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    val notifier = ChatNotifier(ctx)
    private var miraToken = ""
    val miraClient = OkHttpClient.Builder()
        .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer $miraToken").build()) }.build()
    val mira = NetworkModule.api(miraClient, NetworkModule.json())

    init {
        runBlocking { auth.login("demo@gardelix.test", "demo12345"); miraToken = mira.login(LoginIn("mira@gardelix.test", "mira12345")).token }
    }

    fun chat() = ChatViewModel(ctx, api, client, auth, notifier, NetworkModule.json())

    fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
