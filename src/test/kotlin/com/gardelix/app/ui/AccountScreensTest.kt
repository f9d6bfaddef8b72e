package com.gardelix.app.ui

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.gardelix.app.data.TrackActions
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.ProfileSettingsIn
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.player.PlayerConnection
import com.gardelix.app.push.PushRegistrar
import com.gardelix.app.ui.blog.BlogPostViewModel
import com.gardelix.app.ui.blog.BlogViewModel
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.game.GameViewModel
import com.gardelix.app.ui.settings.SettingsScreen
import com.gardelix.app.ui.settings.SettingsViewModel
import com.gardelix.app.ui.settings.confirmCancel
import com.gardelix.app.ui.settings.requestCancelCode
import com.gardelix.app.ui.theme.ThemeMode
import com.gardelix.app.ui.wallet.WalletViewModel
import com.gardelix.stubs.StubBackend
import java.io.File
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Settings, wallet, game and blog ViewModels against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccountScreensTest {
    private lateinit var backend: StubBackend
    private lateinit var api: GardelixApi
    private lateinit var auth: AuthRepository
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<ComponentActivity>()
    @get:Rule val rules: RuleChain = componentActivityRule(compose)

    @Before fun setUp() {
        backend = StubBackend().start()
        System.setProperty("gardelix.api.url", backend.baseUrl)
        // The DataStore outlives a test. Its last token is cleared before this test's store starts
        // mirroring it: a DataStore collection that starts during a write can miss that write.
        runBlocking { TokenStore(ctx).clear() }
        val tokens = TokenStore(ctx)
        api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
        auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
    }

    @After fun tearDown() {
        backend.shutdown()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun login(name: String) = runBlocking { auth.login("$name@gardelix.test", "${name}12345") }
    private fun user(id: Int) = backend.state.users.getValue(id)

    /** Runs the main looper (viewModelScope) until [get] gives a value. */
    private fun <T : Any> until(get: () -> T?): T {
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
        assertEquals("demo", until { vm.profile.value.dataOrNull }.slug)
        val png = File(ctx.cacheDir, "a.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        runBlocking {
            assertNotNull(vm.slugCheck("nina"))
            assertNull(vm.slugCheck("demo-new"))
            assertNull(vm.save(ProfileSettingsIn(displayName = "Demo 2", slug = "demo-new", allowDownload = false)))
            assertEquals("Ссылка должна начинаться с http", vm.save(ProfileSettingsIn(website = "ftp://x")))
            assertNull(vm.uploadAvatar(ctx, Uri.fromFile(png)))
        }
        with(user(1)) { assertEquals("Demo 2" to "demo-new", name to slug); assertFalse(allowDownload); assertNotNull(avatar) }
        assertEquals("Demo 2", auth.me.value?.name)
        vm.setTheme(ThemeMode.DARK)
        until { vm.settings.theme.value.takeIf { it == ThemeMode.DARK } }
    }

    @Test fun settingsSecurityCancelVerifyUnblockDelete() {
        login("nina")
        val u = user(4)
        runBlocking { api.block("demo") }
        val vm = SettingsViewModel(api, auth, SettingsStore(ctx))
        val blocked = until { vm.blocked.value?.singleOrNull() }
        val sent = mutableStateOf<String?>(null)
        val done = mutableStateOf(false)
        runBlocking {
            assertEquals("Неверный текущий пароль", vm.changePassword("bad", "nina54321", "nina54321"))
            assertNull(vm.unlink("vk"))
            // The cancel dialog's two steps: the code goes out by email, then confirms.
            requestCancelCode(vm, sent, done)
            assertTrue(sent.value!!.startsWith("Код отправлен"))
            confirmCancel(vm, mutableStateOf(backend.codeFor(u.email)!!), sent, done)
            assertTrue(done.value)
            assertNotNull(vm.verification("vk", "https://vk.example/nina"))
            assertNull(vm.unblock(blocked))
            assertEquals("Неверный пароль", vm.deleteAccount("nope", ""))
        }
        assertFalse("vk" in u.social)
        assertEquals("cancelled", u.subscription)
        assertTrue(u.verificationPending && backend.state.blocks.isEmpty())
        assertEquals(emptyList<Any>(), vm.blocked.value)
        assertNull(runBlocking { vm.deleteAccount("nina12345", "") })
        assertFalse(4 in backend.state.users)
        assertNull(auth.token.value)
    }

    @Test fun settingsScreenPasswordDialogClosesOnSuccess() {
        login("demo")
        // Compose's test dispatcher goes on in the thread that resumes it. The screen's calls are
        // made and answered on the main looper, where the app's own dispatcher resumes them.
        val onMain = object : AbstractExecutorService() {
            override fun execute(command: Runnable) { Handler(Looper.getMainLooper()).post(command) }
            override fun shutdown() {}
            override fun shutdownNow(): MutableList<Runnable> = mutableListOf()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        }
        val client = NetworkModule.okHttp(AuthInterceptor(TokenStore(ctx))).newBuilder().dispatcher(Dispatcher(onMain)).build()
        val vm = SettingsViewModel(NetworkModule.api(client, NetworkModule.json()), auth, SettingsStore(ctx))
        val offline = OfflineStore(ctx, api, auth, SettingsStore(ctx), NetworkModule.okHttp(AuthInterceptor(TokenStore(ctx))), NetworkModule.json())
        val player = PlayerConnection(ctx, offline)
        compose.setContent {
            val nav = rememberNavController()
            val scope = rememberCoroutineScope()
            val app = remember { AppDeps(Navigator(nav, ctx), player, TrackActions(api, player, offline), auth, offline, SettingsStore(ctx), SnackbarHostState(), scope) }
            CompositionLocalProvider(LocalApp provides app) { SettingsScreen(vm) }
        }
        compose.waitUntil(10_000) { vm.methods.value != null }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Сменить пароль"))
        compose.onNode(hasText("Сменить пароль")).performClick()
        listOf("Текущий пароль" to "demo12345", "Новый пароль" to "demo54321", "Повторите пароль" to "demo54321").forEach { (label, value) ->
            compose.onNode(hasSetTextAction() and hasText(label) and hasAnyAncestor(isDialog())).performTextInput(value)
        }
        compose.onNode(hasText("Сохранить") and hasAnyAncestor(isDialog())).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        assertEquals("demo54321", user(1).password)
    }

    @Test fun walletPaymentStaysUnpaidAndHistoryPages() {
        synchronized(backend.state) { backend.state.credit(user(1), 5, "bonus", "Подарок") }
        login("demo")
        val vm = WalletViewModel(api, auth)
        val t = until { vm.tariffs.value.dataOrNull }
        runBlocking {
            assertTrue(vm.pay(null, false).isFailure)
            assertTrue(vm.pay(t.tariffs[0].id, subscribe = false).getOrThrow().contains(vm.pendingInvoice!!))
            assertNull(vm.checkPending())
        }
        assertNotNull(vm.pendingInvoice)
        assertEquals(105, auth.me.value?.balance)
        vm.history.loadMore()
        assertEquals("Подарок", until { vm.history.state.value.items.firstOrNull() }.description)
    }

    @Test fun gameSpinsKeepSessionBalanceAndContestJoin() {
        login("demo")
        val vm = GameViewModel(api, auth)
        until { vm.game.value.dataOrNull }
        runBlocking {
            val wheel = vm.spin(true).getOrThrow()
            assertEquals(wheel.balance to wheel.bonusPoints, auth.me.value?.let { it.balance to it.bonusPoints })
            // Once a day: the refusal leaves the session balance as it was.
            assertTrue(vm.spin(true).isFailure)
            assertEquals(wheel.balance, auth.me.value?.balance)
            val slots = vm.spin(false).getOrThrow()
            assertEquals(3, slots.combination?.length)
            assertEquals(slots.bonusPoints, auth.me.value?.bonusPoints)
            assertTrue(vm.join().first)
        }
        assertEquals(1, until { vm.contest.value.dataOrNull?.takeIf { it.joined } }.entriesCount)
    }

    @Test fun blogCategoriesAndArticleWithRelated() {
        val vm = BlogViewModel(api)
        until { vm.categories.value.takeIf { it.isNotEmpty() } }
        assertEquals(3, until { vm.posts.state.value.items.takeIf { it.isNotEmpty() } }.size)
        vm.select("guides")
        val guides = until { vm.posts.state.value.takeIf { it.page == 1 && !it.loading }?.items }
        assertEquals(listOf("guides", "guides"), guides.map { it.category.slug })
        val post = BlogPostViewModel(api, SavedStateHandle(mapOf("id" to guides[0].id)))
        val d = until { post.post.value.dataOrNull }
        assertTrue(d.shareUrl.endsWith("blog/${d.slug}/"))
        assertEquals(listOf(guides[1].id), d.related.map { it.id })
    }
}
