/*
 * Tests the settings, wallet, game and blog ViewModels on the real NetworkModule stack and
 * AuthRepository, and drives the same screens through RunningApp. The backend's effects are
 * confirmed by reading backend.state, under synchronized where the app may be writing to it at the
 * same moment. ViewModel results land on Robolectric's main looper, so until pumps that looper and
 * polls. setUp clears the token store before building the stack. tearDown closes the app, then the
 * backend, then drains the looper.
 */
package com.gardelix.app.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.RunningApp
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.ProfileSettingsIn
import com.gardelix.app.data.api.SubscriptionPlanOut
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.blog.BlogPostViewModel
import com.gardelix.app.ui.blog.BlogViewModel
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.game.GameViewModel
import com.gardelix.app.ui.settings.SettingsViewModel
import com.gardelix.app.ui.settings.confirmCancel
import com.gardelix.app.ui.settings.requestCancelCode
import com.gardelix.app.ui.theme.ThemeMode
import com.gardelix.app.ui.wallet.WalletViewModel
import com.gardelix.stubs.StubBackend
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings, wallet, game and blog: their ViewModels, and the screens in the running app, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * Runs when the test instance is constructed, so the backend is up and the property is set
     * before setUp or RunningApp build anything; each test gets its own backend.
     */
    private val backend = StubBackend().start().also { System.setProperty("gardelix.api.url", it.baseUrl) }
    private lateinit var api: GardelixApi
    private lateinit var auth: AuthRepository
    /**
     * A getter, so every use fetches the application context of the Robolectric environment that
     * is current at that moment.
     */
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    @get:Rule val compose = createEmptyComposeRule()
    private val running = RunningApp(compose, backend)

    @Before fun setUp() {
        // The DataStore outlives a test. Its last token is cleared before this test's store starts
        // mirroring it: a DataStore collection that starts during a write can miss that write.
        runBlocking { TokenStore(ctx).clear() }
        val tokens = TokenStore(ctx)
        // The interceptor and AuthRepository share this one TokenStore, so the token that login
        // saves is the one the interceptor holds.
        api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
        auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    }

    /**
     * The app closes before the backend shuts down, so its last calls still have a server; the
     * final idle runs tasks left on the main looper so they don't spill into the next test.
     */
    @After fun tearDown() {
        running.close()
        backend.shutdown()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun login(name: String) = runBlocking { auth.login("$name@gardelix.test", "${name}12345") }
    /**
     * getValue throws if the id is gone, as it is after the account deletion in the security test.
     */
    private fun user(id: Int) = backend.state.users.getValue(id)

    /** Runs the main looper (viewModelScope) until [get] gives a value. */
    private fun <T : Any> until(get: () -> T?): T {
        // Deadline of 10 s; check throws IllegalStateException("timed out") once it passes, and
        // each sleep gives the network threads time to answer.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    @Test fun settingsProfileAddressAvatarTheme() {
        login("demo")
        val vm = SettingsViewModel(api, auth, SettingsStore(ctx))
        // until returns the first non-null profile, so this reads the loaded profile, not a
        // loading state.
        assertEquals("demo", until { vm.profile.value.dataOrNull }.slug)
        val png = File(ctx.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        runBlocking {
            // slugCheck returns null for a free slug and a message for a taken one; "nina" belongs
            // to another seeded user.
            assertNotNull(vm.slugCheck("nina"))
            assertNull(vm.slugCheck("demo-new"))
            assertNull(vm.save(ProfileSettingsIn(displayName = "Demo 2", slug = "demo-new")))
            // Here save returns an error message instead of null, because the website does not
            // start with http.
            assertEquals("Ссылка должна начинаться с http", vm.save(ProfileSettingsIn(website = "ftp://x")))
            assertNull(vm.uploadAvatar(ctx, Uri.fromFile(png)))
        }
        // The saved name, slug and uploaded avatar are checked on the backend's own user record.
        with(user(1)) { assertEquals("Demo 2" to "demo-new", name to slug); assertNotNull(avatar) }
        assertNull(runBlocking { vm.deleteAvatar() })
        assertNull(user(1).avatar)
        // The session user in auth.me also carries the new name after the save.
        assertEquals("Demo 2", auth.me.value?.name)
        vm.setTheme(ThemeMode.DARK)
        // The theme is written to SettingsStore asynchronously, so the flow is polled until it
        // reports DARK.
        until { vm.settings.theme.value.takeIf { it == ThemeMode.DARK } }
        // Back to the default: the settings outlive this test, and the running app's tests come after it.
        vm.setTheme(ThemeMode.SYSTEM)
        until { vm.settings.theme.value.takeIf { it == ThemeMode.SYSTEM } }
    }

    @Test fun settingsSecurityCancelVerifyUnblockDelete() {
        login("nina")
        val u = user(4)
        // The block happens before the ViewModel exists, so its first load already lists exactly
        // one blocked user.
        runBlocking { api.block("demo") }
        val vm = SettingsViewModel(api, auth, SettingsStore(ctx))
        // singleOrNull stays null until the list holds exactly one entry, so until waits for the
        // load rather than an empty list.
        val blocked = until { vm.blocked.value?.singleOrNull() }
        assertEquals("active", until { vm.subscription.value }.status)
        // Plain state holders stand in the dialog's place; the helpers write the sent message and
        // the done flag into them.
        val sent = mutableStateOf<String?>(null)
        val done = mutableStateOf(false)
        runBlocking {
            assertEquals("Неверный текущий пароль", vm.changePassword("bad", "nina54321", "nina54321"))
            assertNull(vm.unlink("vk"))
            // The cancel dialog's two steps: the code goes out by email, then confirms.
            requestCancelCode(vm, sent, done)
            assertTrue(sent.value!!.startsWith("Код отправлен"))
            // backend.codeFor reads the code the backend generated for this email, which the user
            // would otherwise get by mail.
            confirmCancel(vm, mutableStateOf(backend.codeFor(u.email)!!), sent, done)
            assertTrue(done.value)
            assertNotNull(vm.verification("vk", "https://vk.example/nina"))
            assertNull(vm.unblock(blocked))
            // The wrong password leaves the account, so the checks below still see user 4 in
            // backend.state.
            assertEquals("Неверный пароль", vm.deleteAccount("nope", ""))
        }
        // u was captured before any call, and the backend changes that same record: the link is
        // gone and the subscription is cancelled.
        assertFalse("vk" in u.social)
        assertEquals("cancelled", u.subscription)
        assertTrue(u.verificationPending && backend.state.blocks.isEmpty())
        assertEquals(emptyList<Any>(), vm.blocked.value)
        // With the right password the account is removed from the backend and the local token is
        // cleared.
        assertNull(runBlocking { vm.deleteAccount("nina12345", "") })
        assertFalse(4 in backend.state.users)
        assertNull(auth.token.value)
    }

    @Test fun settingsScreenCoverSwitchesPasswordEmailLinksAndSignOut() {
        // Marking the email unverified makes the settings screen show the unconfirmed-email row
        // that the email dialog below opens from.
        synchronized(backend.state) { user(1).emailVerified = false }
        running.start(user = "demo")
        running.tab("Профиль")
        running.click("Настройки")
        // The activity's shadow records activities started for a result, so the photo picker's
        // intent can be answered below.
        val activity = shadowOf(running.activity)
        // The cover: picked in the system's photo picker, then deleted.
        running.scrollTo("Обложка профиля — нажмите, чтобы загрузить").performTouchInput { click(topRight + Offset(-20f, 20f)) }
        val png = File(ctx.cacheDir, "cover.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Replays the picker's own intent with RESULT_OK and a file URI, as if the user had picked
        // that image.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        running.waitFor("Обложка обновлена")
        assertNotNull(synchronized(backend.state) { user(1).cover })
        running.click("Удалить обложку")
        running.waitFor("Обложка профиля — нажмите, чтобы загрузить")
        assertNull(synchronized(backend.state) { user(1).cover })
        // Each switch saves its setting at once.
        running.toggle("Разрешить скачивать мои треки")
        running.until { synchronized(backend.state) { !user(1).allowDownload } }
        running.toggle("Публиковать мои треки в соцсетях Tunehaven")
        running.until { synchronized(backend.state) { !user(1).allowSocial } }

        // Fills each field found by its label inside a dialog, presses the dialog's save button,
        // then waits until no dialog is left on screen.
        fun dialog(open: String, fields: List<Pair<String, String>>) {
            running.click(open)
            fields.forEach { (label, value) -> compose.onNode(hasSetTextAction() and hasText(label) and hasAnyAncestor(isDialog())).performTextInput(value) }
            compose.onNode(hasText("Сохранить") and hasAnyAncestor(isDialog())).performClick()
            running.until { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        }
        dialog("Сменить пароль", listOf("Текущий пароль" to "demo12345", "Новый пароль" to "demo54321", "Повторите пароль" to "demo54321"))
        // The backend record now holds the new password, so the dialog's save reached the server.
        assertEquals("demo54321", user(1).password)
        dialog("Не подтверждена", listOf("Email" to "demo.new@gardelix.test"))
        running.waitFor("Код отправлен на demo.new@gardelix.test")
        assertEquals("demo.new@gardelix.test", user(1).email)

        // Earlier started activities are cleared, so nextStartedActivity below returns the intents
        // the two links start, in order.
        shadowOf(ctx as Application).clearNextStartedActivities()
        for ((link, page) in listOf("Политика конфиденциальности" to "politika-konfidencialnosti", "Поддержка" to "podderzhka")) {
            running.click(link)
            assertEquals("https://app.example/page/$page/", shadowOf(ctx as Application).nextStartedActivity.dataString)
        }
        running.click("Выйти")
        running.waitFor("Вы вышли из аккаунта")
        assertNull(running.activity.auth.token.value)
    }

    @Test fun walletPaymentStaysUnpaidAndHistoryPages() {
        // Credited before login, so the session balance includes it: the seed's 100 plus 5 gives
        // the 105 checked below.
        synchronized(backend.state) { backend.state.credit(user(1), 5, "bonus", "Подарок") }
        login("demo")
        val vm = WalletViewModel(api, auth)
        val t = until { vm.tariffs.value.dataOrNull }
        assertEquals(SubscriptionPlanOut("none", 299.0, 200, 299.0), t.subscription)
        runBlocking {
            // Paying with no tariff and no subscription fails, wrapped in a Result rather than
            // thrown.
            assertTrue(vm.pay(null, false).isFailure)
            // The returned payment link contains the id of the invoice the ViewModel keeps as
            // pending.
            assertTrue(vm.pay(t.tariffs[0].id, subscribe = false).getOrThrow().contains(vm.pendingInvoice!!))
            // The invoice stays unpaid, so the check reports nothing and pendingInvoice stays set.
            assertNull(vm.checkPending())
        }
        assertNotNull(vm.pendingInvoice)
        // Still 105: an unpaid invoice adds nothing to the balance.
        assertEquals(105, auth.me.value?.balance)
        // The history is paged, and nothing loads until loadMore asks for the first page; the
        // newest entry is the bonus credited above.
        vm.history.loadMore()
        assertEquals("Подарок", until { vm.history.state.value.items.firstOrNull() }.description)
    }

    @Test fun walletSubscribesMonthlyAndChecksThePaymentOnReturn() {
        running.start(user = "demo")
        running.tab("Профиль")
        running.click("Баланс и тарифы")
        running.waitFor("токенов на балансе")
        // The seeded balance of 100 is on screen.
        compose.onNode(hasText("100")).assertExists()
        running.click("Оформить за 299 ₽")
        // The subscription button makes exactly one invoice; singleOrNull waits for it.
        val invoice = until { synchronized(backend.state) { backend.state.invoices.values.singleOrNull() } }
        assertTrue(invoice.subscribe && invoice.tariff == null)
        // The payment page is the base URL minus api/v1/, plus pay/<id>/, opened as the next
        // started activity.
        assertEquals(backend.baseUrl.removeSuffix("api/v1/") + "pay/${invoice.id}/", shadowOf(ctx as Application).nextStartedActivity.dataString)

        // Back from the payment page, the wallet asks how the payment went.
        val server = StubBackend::class.java.getDeclaredField("server").apply { isAccessible = true }.get(backend) as MockWebServer
        val paths = mutableListOf<String?>()
        // takeRequest with a zero timeout returns null when nothing is queued, which ends the
        // sequence; taken requests are consumed, so paths keeps every one seen so far.
        fun asked() = paths.apply { addAll(generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.map { it.path }) }
        // Before the activity resumes, the wallet has not asked about this invoice.
        assertFalse("/api/v1/payments/${invoice.id}" in asked())
        // Drops the activity to STARTED and back to RESUMED, the lifecycle of coming back from the
        // payment page.
        running.scenario!!.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        running.until { "/api/v1/payments/${invoice.id}" in asked() }
    }

    @Test fun gameSpinsKeepSessionBalanceAndContestJoin() {
        login("demo")
        val vm = GameViewModel(api, auth)
        val hub = until { vm.game.value.dataOrNull }
        // The seeded game state: balance 100, 50 bonus points, 5 wheel segments, a slot cost of 10
        // and 20 tokens left today.
        assertEquals(listOf(100, 50, 5, 10, 20), with(hub) { listOf(balance, bonusPoints, wheelSegments.size, slotCostPoints, tokensLeftToday) })
        assertEquals(0, until { vm.contest.value.dataOrNull }.entriesCount)
        runBlocking {
            val wheel = vm.spin(true).getOrThrow()
            // The spin's reported balance and points are copied into the session user.
            assertEquals(wheel.balance to wheel.bonusPoints, auth.me.value?.let { it.balance to it.bonusPoints })
            // Once a day: the refusal leaves the session balance as it was.
            assertTrue(vm.spin(true).isFailure)
            assertEquals(wheel.balance, auth.me.value?.balance)
            val slots = vm.spin(false).getOrThrow()
            // A slot result combines three symbols.
            assertEquals(3, slots.combination?.length)
            assertEquals(slots.bonusPoints, auth.me.value?.bonusPoints)
            // join returns a pair whose first value is true on success.
            assertTrue(vm.join().first)
        }
        // Waits for the reloaded contest to show joined, then expects one entry where there were
        // none.
        assertEquals(1, until { vm.contest.value.dataOrNull?.takeIf { it.joined } }.entriesCount)
    }

    @Test fun blogCategoriesAndArticleWithRelated() {
        val vm = BlogViewModel(api)
        until { vm.categories.value.takeIf { it.isNotEmpty() } }
        // The seed has three posts across all categories.
        assertEquals(3, until { vm.posts.state.value.items.takeIf { it.isNotEmpty() } }.size)
        vm.select("guides")
        // Waits for page 1 with loading done, so the items are the filtered guides and not the
        // earlier unfiltered list.
        val guides = until { vm.posts.state.value.takeIf { it.page == 1 && !it.loading }?.items }
        assertEquals(listOf("guides", "guides"), guides.map { it.category.slug })
        // The post id goes in through SavedStateHandle under "id", as a navigation argument would
        // supply it.
        val post = BlogPostViewModel(api, SavedStateHandle(mapOf("id" to guides[0].id)))
        val d = until { post.post.value.dataOrNull }
        assertTrue(d.shareUrl.endsWith("blog/${d.slug}/"))
        // The article's related list is the other guides post only.
        assertEquals(listOf(guides[1].id), d.related.map { it.id })
    }
}
