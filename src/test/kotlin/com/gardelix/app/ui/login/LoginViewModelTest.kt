/*
 * These tests run the login view model against StubBackend, with the repository and social sign-in
 * built as NetworkModule builds them. One test walks through registration, a failed and a
 * successful login, the email code with a resend, and a password reset. The other opens the
 * browser pages for social sign-in and the Telegram bot. It then swaps the server's dispatcher so
 * a status poll reports the newest pending sign-in as confirmed. until idles the main looper
 * between checks, so coroutines posted there can finish.
 */
package com.gardelix.app.ui.login

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.api.TelegramStatusOut
import com.gardelix.app.data.api.TokenOut
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SocialAuth
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.PushRegistrar
import com.gardelix.stubs.StubBackend
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The login form against the stand-in: register, change email, log in, code, reset, social. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewModelTest {
    /**
     * Field initializers run in order, so the property is set before the API below is built from
     * it.
     */
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val tokens = TokenStore(ctx)
    private val api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
    private val auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    /**
     * SocialAuth shares the same API, tokens and repository, so a social sign-in updates auth.me
     * like an email login does.
     */
    private val vm = LoginViewModel(auth, SocialAuth(ctx, api, tokens, auth))

    @After fun stop() = backend.shutdown()

    /**
     * 300 rounds of 20 ms give about 6 s. On timeout the error message includes the current state.
     */
    private fun until(ok: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ok()) return
            Thread.sleep(20)
        }
        error("never settled: ${vm.state.value}")
    }

    /**
     * Waits for loading to end, not for success, so errors come back in the returned state.
     */
    private fun submit(): LoginState = vm.submit().let { until { !vm.state.value.loading }; vm.state.value }

    @Test fun `register, change email, log in, resend and enter the code, reset the password`() {
        val email = "ira@gardelix.test"
        vm.switchMode(LoginMode.REGISTER)
        vm.edit { it.copy(name = "Ира", email = email, password = "ira12345", confirm = "ira54321") }
        // Mismatched passwords are reported under the confirm_password key.
        assertEquals("Пароли не совпадают", submit().fieldErrors["confirm_password"])
        vm.edit { it.copy(confirm = "ira12345") }
        // Registering moves the form to the code step for the same email.
        assertEquals(LoginMode.VERIFY to email, submit().let { it.mode to it.email })

        vm.logout()
        // Logging out must clear the token and also reset the form to a default LoginState.
        until { tokens.token.value == null && vm.state.value == LoginState() }
        vm.edit { it.copy(email = email, password = "nope12345") }
        assertEquals("Неверный email или пароль", submit().error)
        vm.edit { it.copy(password = "ira12345") }
        assertEquals(LoginMode.VERIFY, submit().mode)

        // The first code is read before resend. After the resend that code is refused, so only the
        // newer one verifies.
        val first = backend.codeFor(email)!!
        vm.resend()
        until { vm.state.value.message != null }
        vm.edit { it.copy(code = first) }
        assertEquals("Неверный код", submit().fieldErrors["code"])
        vm.edit { it.copy(code = backend.codeFor(email)!!) }
        assertTrue(submit().verified)
        assertTrue(auth.me.value!!.emailVerified)

        vm.switchMode(LoginMode.RESET)
        val reset = submit()
        assertEquals(LoginMode.LOGIN, reset.mode)
        // The message text is also the assertion's failure message.
        assertTrue(reset.message!!, reset.message!!.contains(email))
    }

    @Test fun `social sign-in opens the provider page, Telegram opens the bot until cancelled or confirmed`() {
        vm.browser("vk")
        val page = shadowOf(ctx).nextStartedActivity.data!!
        assertEquals("/app/social/vk/", page.path)
        // The challenge query parameter carries 64 characters.
        assertEquals(64, page.getQueryParameter("challenge")!!.length)

        vm.telegram()
        assertTrue(vm.state.value.telegramWaiting)
        // The bot page opens asynchronously, so this polls for the started activity.
        until { shadowOf(ctx).peekNextStartedActivity() != null }
        assertTrue(shadowOf(ctx).nextStartedActivity.dataString!!.contains("/tg/start/"))
        vm.cancelTelegram()
        assertFalse(vm.state.value.telegramWaiting)

        // The stand-in has no bot: here the bot confirms the newest sign-in as Оскар.
        val server = StubBackend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(backend) as MockWebServer
        val stand = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(backend.state) {
                val st = backend.state
                // The last key whose value is "pending" is taken as the newest sign-in.
                val newest = st.codes.filterValues { it == "pending" }.keys.lastOrNull()
                val status = request.path!!.endsWith("auth/telegram/status")
                // Only a Telegram status request for that newest sign-in gets an answer here. The
                // body is cloned so reading it leaves the buffer intact for the old dispatcher.
                if (!status || newest == null || "\"$newest\"" !in request.body.clone().readUtf8()) return stand.dispatch(request)
                val oskar = st.users.getValue(3)
                // Builds a real token and profile for user 3, encoded with the app's own JSON
                // setup.
                val ok = TelegramStatusOut("ok", TokenOut(st.token(oskar), st.me(oskar)))
                MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(NetworkModule.json().encodeToString(TelegramStatusOut.serializer(), ok))
            }
        }
        vm.telegram()
        until { shadowOf(ctx).peekNextStartedActivity() != null }
        // Takes the bot page off the queue so it doesn't remain as a started activity.
        shadowOf(ctx).nextStartedActivity
        // The clock moves 2 s so the view model's first status poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the first poll
        until { vm.state.value.verified }
        assertFalse(vm.state.value.telegramWaiting)
        assertEquals("oskar", auth.me.value!!.slug)
    }
}
