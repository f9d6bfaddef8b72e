package com.gardelix.app.ui.create

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.gardelix.app.RunningApp
import com.gardelix.app.data.CreateDraft
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.auth.AuthInterceptor
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.TokenStore
import com.gardelix.app.di.NetworkModule
import com.gardelix.app.push.PushRegistrar
import com.gardelix.stubs.StubBackend
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The create tab's view models against the stand-in backend, built as the DI module builds them. */
@RunWith(RobolectricTestRunner::class)
class CreateTabTest {
    private val ctx = ApplicationProvider.getApplicationContext<Application>()
    private val backend = StubBackend().start()
    private lateinit var api: GardelixApi
    private lateinit var auth: AuthRepository
    private val draft = CreateDraft()
    @get:Rule val compose = createEmptyComposeRule()
    private val running = RunningApp(compose, backend)

    @Before fun setUp() {
        backend.state.taskMillis = 0
        System.setProperty("gardelix.api.url", backend.baseUrl)
        val tokens = TokenStore(ctx)
        api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
        auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
        runBlocking { auth.login("demo@gardelix.test", "demo12345") }
    }

    @After fun tearDown() {
        running.close()
        backend.shutdown()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper (and its clock) until [done], while the server answers on its threads. */
    private fun waitFor(what: String, done: () -> Boolean) {
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(5)
        }
        fail("timed out: $what")
    }

    private fun audio(name: String) = File(ctx.cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        .let { PickedFile(Uri.fromFile(it), name, "audio/wav", it.length()) }

    private fun tasks() = synchronized(backend.state) { backend.state.tasks.values.toList() }

    @Test fun `the top-bar arrow of the AI chat and the voice wizard returns to the mode grid`() {
        running.start()
        running.tab("Создать")
        for ((mode, shown) in listOf("ИИ-чат" to "Заново", "Свой голос" to "Продолжить")) {
            running.click(mode)
            running.waitFor(shown)
            compose.onNodeWithContentDescription("Назад").performClick()
            running.waitFor("Что хочешь сделать?")
            compose.onNode(hasText("Создать") and isSelectable()).assertIsSelected()
        }
    }

    @Test fun `forms send simple, split from a library track and cover from a file, then list in history`() {
        val vm = CreateViewModel(api, auth, draft)
        vm.edit { copy(prompt = "Песня про море", title = "Море") }
        assertNull(runBlocking { vm.submit("simple", ctx) })
        assertEquals("Море", tasks().last().title)

        assertEquals("Выберите трек", runBlocking { vm.submit("split", ctx) })
        assertEquals(false, vm.submitting.value)
        vm.loadLibrary()
        waitFor("library") { vm.library.value != null }
        val mine = vm.library.value!!.first()
        val picking = mutableStateOf(true)
        PickSourceAndClose(vm, mine, picking).invoke()
        assertEquals(false, picking.value)
        assertNull(runBlocking { vm.submit("split", ctx) })
        assertEquals("${mine.id}", tasks().last().input["track_id"])

        vm.edit { copy(source = "upload", file = audio("take.wav")) }
        assertNull(runBlocking { vm.submit("cover", ctx) })
        assertTrue(tasks().last().source.isNotEmpty())
        assertEquals(100 - 10 - 5 - 10, auth.me.value?.balance)

        vm.history.loadMore()
        waitFor("history") { vm.history.state.value.items.size == 3 }
        assertEquals(listOf("cover", "split", "simple").map { m -> tasks().first { it.mode == m }.id }, vm.history.state.value.items.map { it.id })
    }

    @Test fun `lyrics written in the form, and the chat's lyrics carried to the advanced form`() {
        val form = CreateViewModel(api, auth, draft)
        form.edit { copy(purpose = "День рождения", details = "Маша любит море") }
        form.generateLyrics()
        waitFor("form lyrics") { form.lyricsResult.value != null }
        assertTrue(form.lyricsResult.value!!, !form.lyricsResult.value!!.startsWith("⚠"))

        val chat = AiChatViewModel(api, auth, draft)
        fun pick(i: Int) = (chat.lines.value.last() as ChatLine.Options).let { chat.pickOption(it, it.chips[i]) }
        pick(0); pick(0); pick(0); pick(1)
        assertTrue(chat.lines.value.none { it is ChatLine.Options })
        assertEquals(ChatLine.User("Женский"), chat.lines.value[chat.lines.value.size - 2])
        chat.send("Маше 30 лет")
        waitFor("chat lyrics") { chat.lines.value.last() is ChatLine.Result }
        assertNull(runBlocking { chat.createTrack() })
        assertEquals("f", tasks().last().input["vocalGender"])

        chat.toCustom()
        val custom = CreateViewModel(api, auth, draft).form.value
        assertEquals(chat.lyrics, custom.lyrics)
        assertEquals("Поп", custom.style)
        assertNull(draft.lyrics)
    }

    @Test fun `chat lyrics that never come offer one retry, which writes them`() {
        backend.state.taskMillis = Long.MAX_VALUE / 2
        val chat = AiChatViewModel(api, auth, draft)
        repeat(4) { (chat.lines.value.last() as ChatLine.Options).let { o -> chat.pickOption(o, o.chips[0]) } }
        chat.send("Подробности")
        waitFor("failure") { chat.lines.value.last() is ChatLine.Choice }
        assertTrue(chat.lines.value[chat.lines.value.size - 2] is ChatLine.Failed)

        backend.state.taskMillis = 0
        val retry = chat.lines.value.last() as ChatLine.Choice
        chat.pickCyberChoice(retry, retry.chips[0])
        chat.pickCyberChoice(retry, retry.chips[0])
        waitFor("retried lyrics") { chat.lines.value.last() is ChatLine.Result }
        assertEquals("retry", chat.lines.value.filterIsInstance<ChatLine.Choice>().single().selected)
        assertEquals(2, tasks().count { it.mode == "lyrics" })
    }

    @Test fun `voice wizard from a name to a ready voice, resuming at the phrase`() {
        val vm = VoiceViewModel(api)
        vm.edit { copy(name = "Мой голос") }
        vm.init()
        waitFor("source step") { vm.s.value.step == VoiceStep.SOURCE }
        vm.setSource(ctx, audio("sample.wav"))
        vm.edit { copy(range = 0f..4f, rights = true) }
        vm.sendSource(ctx)
        waitFor("phrase") { vm.s.value.step == VoiceStep.PHRASE }
        assertTrue(vm.s.value.phrase.startsWith("Мой голос"))

        val resumed = VoiceViewModel(api)
        waitFor("resumed") { resumed.s.value.step == VoiceStep.PHRASE }
        assertEquals(vm.s.value.phrase, resumed.s.value.phrase)

        resumed.edit { copy(phraseRecord = audio("phrase.wav")) }
        resumed.sendPhrase(ctx)
        waitFor("voice") { resumed.s.value.step == VoiceStep.DONE }
        assertNull(resumed.s.value.error)
    }
}
