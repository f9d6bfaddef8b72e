/*
 * These tests drive the create tab's view models and screens against StubBackend over real HTTP.
 * The network graph is built through NetworkModule, the same way the app builds it. setUp signs in
 * the demo account so every test starts with a token, and the guest test logs out again. Checks
 * read the backend's task, track and user maps under a lock on backend.state, because the server
 * answers on its own threads. Time-driven behaviour, such as tasks finishing and the screens
 * polling, is pushed on by moving the Robolectric main looper's clock and by setting a task's due
 * to zero.
 */
package com.gardelix.app.ui.create

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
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
import com.gardelix.stubs.Task
import com.gardelix.stubs.Track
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
    /**
     * Started during construction, so baseUrl already exists when setUp copies it into the system
     * property.
     */
    private val backend = StubBackend().start()
    private lateinit var api: GardelixApi
    private lateinit var auth: AuthRepository
    private val draft = CreateDraft()
    /**
     * The rule starts with no activity; RunningApp launches one only when a test calls
     * running.start, so view-model-only tests never open a screen.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val running = RunningApp(compose, backend)

    @Before fun setUp() {
        // Reset for every test because the backend object is per test instance. The sound-loop and
        // retry tests raise it to keep a task running and set it back to zero for later forms.
        backend.state.taskMillis = 0
        // Set before the API is built on the next lines, so the client made from NetworkModule
        // points at this backend's port.
        System.setProperty("gardelix.api.url", backend.baseUrl)
        val tokens = TokenStore(ctx)
        api = NetworkModule.api(NetworkModule.okHttp(AuthInterceptor(tokens)), NetworkModule.json())
        auth = AuthRepository(api, tokens, PushRegistrar(ctx, api, tokens))
        // A real login through the repository fills the TokenStore that AuthInterceptor reads. The
        // account's balance of 100 is the base for the later balance checks, for example 100 - 32
        // and 100 - 10 - 5 - 10.
        runBlocking { auth.login("demo@gardelix.test", "demo12345") }
    }

    @After fun tearDown() {
        // The app is closed before the backend shuts down, and the main looper is idled last so
        // work posted during shutdown still runs inside this test.
        running.close()
        backend.shutdown()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper (and its clock) until [done], while the server answers on its threads. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Each round advances the looper clock by 500 ms but sleeps only 5 ms of real time. The
        // 1500 rounds therefore allow about 750 s of virtual time and about 7.5 s of wall time for
        // server threads to answer.
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(5)
        }
        fail("timed out: $what")
    }

    /**
     * Writes 2048 bytes counting 0, 1, 2 and so on, wrapping through negative values because
     * toByte keeps only the low 8 bits. It then wraps the file as a PickedFile with a file Uri,
     * the audio/wav type and its length of 2048.
     */
    private fun audio(name: String) = File(ctx.cacheDir, name).apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        .let { PickedFile(Uri.fromFile(it), name, "audio/wav", it.length()) }

    /**
     * Copies the values while holding the lock, so later filtering can't collide with server
     * threads adding tasks. Callers treat last() as the newest task.
     */
    private fun tasks() = synchronized(backend.state) { backend.state.tasks.values.toList() }

    /** Moves the main looper's clock on, for the screens' polls. */
    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * True when at least one node matches. An exact text match is used unless substring is set,
     * and no assertion is thrown when nothing matches.
     */
    private fun shows(text: String, substring: Boolean = false) = compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /** demo's voice in the making, as the wizard left it on the server. */
    private fun voiceDraft(status: String) = synchronized(backend.state) {
        // Owned by user 1 in voice mode, with due set to Long.MAX_VALUE so the draft never
        // finishes until a test sets due to 0. The status is left to the caller, for example
        // "generating" or "validating".
        Task(backend.state.next(), 1, "voice", "Мой голос", mapOf("name" to "Мой голос"), Long.MAX_VALUE)
            .also { it.status = status; backend.state.tasks[it.id] = it }
    }

    private fun type(label: String, text: String) {
        running.scrollTo(label)
        // The field is found by its label together with the set-text action, so plain text with
        // the same words doesn't match.
        compose.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)
        compose.waitForIdle()
    }

    /** Sends the open form, which says so and lands in the library; returns its task. */
    private fun create(button: String): Task {
        // The task count before the click is the baseline that proves the click added a task.
        val before = tasks().size
        running.click(button)
        // Two things must be true before going on: a new task exists on the server, and the
        // library tab is selected, because a successful send moves the user there.
        running.until { tasks().size > before && runCatching { compose.onNode(hasText("Медиатека") and isSelectable()).assertIsSelected() }.isSuccess }
        running.waitFor("Генерация запущена", substring = true)
        // The task just created is the newest entry.
        return tasks().last()
    }

    @Test fun `the top-bar arrow of the AI chat and the voice wizard returns to the mode grid`() {
        running.start()
        running.tab("Создать")
        // Each mode is paired with a text that only its own screen shows, so waiting for that text
        // proves the screen opened.
        for ((mode, shown) in listOf("ИИ-чат" to "Заново", "Свой голос" to "Продолжить")) {
            running.click(mode)
            running.waitFor(shown)
            compose.onNodeWithContentDescription("Назад").performClick()
            running.waitFor("Что хочешь сделать?")
            // Going back returns to the grid without switching away from the create tab.
            compose.onNode(hasText("Создать") and isSelectable()).assertIsSelected()
        }
    }

    @Test fun `a guest is asked to sign in, then the grid shows prices and balance, stops what the balance can't pay, its header opens guide, tasks and wallet, and a ready voice leads to the library`() {
        // Logged out before the app starts, so the tab opens in its guest state.
        runBlocking { auth.logout() }
        // A draft that is already generating makes the voice wizard open at its waiting screen
        // later on.
        val voice = voiceDraft("generating")
        running.start()
        running.tab("Создать")
        running.waitFor("Войдите, чтобы создавать песни, каверы и звуки с нейросетью")
        running.click("Войти")
        type("Email", "demo@gardelix.test")
        type("Пароль", "demo12345")
        running.click("Войти")
        running.waitFor("На балансе: 100 токенов")
        // Each grid card must carry both its mode and its price in one node. The own-voice mode is
        // free.
        for ((mode, price) in listOf("Обычный" to "10 ток.", "ИИ-чат" to "10 ток.", "Свой голос" to "бесплатно",
                "Звуки и лупы" to "5 ток.", "Разделить" to "5 ток.", "В WAV" to "2 ток.")) {
            running.scrollTo(mode)
            compose.onNode(hasText(mode) and hasText(price)).assertExists()
        }

        running.click("Какой режим выбрать? Инструкция")
        // The guide button starts an activity, and its data string is compared as a whole.
        assertEquals("https://app.example/create/guide/", shadowOf(ctx).nextStartedActivity.dataString)
        compose.onNodeWithContentDescription("Задания").performScrollTo().performClick()
        running.waitFor("История генераций")
        compose.onNodeWithContentDescription("Назад").performClick()
        running.click("100")
        running.waitFor("токенов на балансе")
        compose.onNodeWithContentDescription("Назад").performClick()

        // The balance is cut on the server only; refresh() must fetch it before the header shows
        // 3.
        synchronized(backend.state) { backend.state.users.getValue(1).balance = 3 }
        running.call { running.activity.auth.refresh() }
        running.waitFor("На балансе: 3 токенов")
        running.click("Кавер")
        // A cover costs 10 tokens and only 3 are left, so the card is refused. The next line
        // checks that the grid stays open and the form's source field never appears.
        running.waitFor("Недостаточно токенов: нужно 10, на балансе 3", substring = true)
        assertTrue(shows("Что хочешь сделать?") && !shows("Исходное аудио"))

        running.click("Свой голос")
        running.waitFor("Создаём голос", substring = true)
        // Clearing due lets the draft finish. later(5) then moves the clock so the wizard's poll
        // sees the finished draft.
        synchronized(backend.state) { voice.due = 0 }
        running.until { later(5); shows("Голос готов") }
        running.click("В медиатеку")
        compose.onNode(hasText("Медиатека") and isSelectable()).assertIsSelected()
    }

    @Test fun `a sound loop runs in the library until done, the advanced form sends lyrics, voice, variety and duration, and a failed voice starts over`() {
        // A track marked isVoice, which the advanced form later offers as a voice and sends as
        // personaId voice-<id>.
        val voice = synchronized(backend.state) {
            Track(backend.state.next(), 1, "Мой тембр", published = false, isVoice = true).also { backend.state.tracks[it.id] = it }
        }
        // This draft stays in validating until the test fails it near the end.
        val failing = voiceDraft("validating")
        running.start(user = "demo")
        // One hour (3,600,000 ms) per task keeps the sound task visible as a running row until its
        // due is cleared.
        backend.state.taskMillis = 3_600_000
        running.tab("Создать")
        running.click("Звуки и лупы")
        type("Опишите звук", "шум дождя")
        running.toggle("Зациклить (луп)")
        type("Темп, BPM (необязательно)", "120")
        type("Тональность (необязательно)", "Am")
        val sound = create("Создать · 5 ток.")
        // The expected list starts with the mode, followed by the inputs prompt, soundLoop,
        // soundTempo and soundKey in that order.
        assertEquals(listOf("sound", "шум дождя", "true", "120", "Am"),
            listOf(sound.mode) + listOf("prompt", "soundLoop", "soundTempo", "soundKey").map { sound.input[it] })
        // Running: a row with its time left; done: a track of "my tracks".
        val track = hasText("шум дождя") and hasText("не опубликован", substring = true)
        running.waitFor("шум дождя")
        // While the task runs, only the running row exists, and no unpublished track card shows
        // the prompt yet.
        assertTrue(compose.onAllNodes(track).fetchSemanticsNodes().isEmpty())
        synchronized(backend.state) { sound.due = 0 }
        running.until { later(5); compose.onAllNodes(track).fetchSemanticsNodes().isNotEmpty() }

        // Back to zero so the custom song finishes without any clock moves.
        backend.state.taskMillis = 0
        running.tab("Создать")
        running.click("Расширенный")
        type("Название (необязательно)", "Шторм")
        type("Текст песни", "Ветер над морем")
        type("Стиль", "рок")
        running.click("Мой тембр")
        running.click("Смело")
        running.toggle("Задать длительность")
        val custom = create("Создать · 10 ток.")
        assertEquals("custom" to "Шторм", custom.mode to custom.title)
        // Worked values: the chosen voice becomes voice-<id>, the bolder choice gives variety 3,
        // and turning on the duration toggle sends 10.
        assertEquals(listOf("Ветер над морем", "рок", "voice-${voice.id}", "3", "10"),
            listOf("lyrics", "style", "personaId", "variety", "duration").map { custom.input[it] })

        running.tab("Создать")
        running.click("Свой голос")
        running.waitFor("Ожидаем проверочную фразу", substring = true)
        synchronized(backend.state) { failing.status = "failed"; failing.error = "Образец не принят" }
        running.until { later(3); shows("Образец не принят") }
        running.click("Начать заново")
        running.waitFor("Имя голоса")
    }

    @Test fun `extend, add vocals, add instrumental and WAV work on a track picked from the library`() {
        running.start(user = "demo")
        // Each form is reached again from the tab, because every successful create lands on the
        // library.
        fun open(mode: String) { running.tab("Создать"); running.click(mode) }
        open("Продлить трек")
        running.click("Выбрать трек из медиатеки")
        // The picker shows a track's title with its length, here 0:02.
        running.click("Первый трек · 0:02")
        type("Продолжить с секунды", "1")
        val extend = create("Создать · 10 ток.")
        open("Добавить вокал")
        type("Текст песни", "Голос над водой")
        val vocals = create("Создать · 10 ток.")
        open("Добавить музыку")
        type("Теги стиля", "джаз")
        val music = create("Создать · 10 ток.")
        open("В WAV")
        val wav = create("Создать · 2 ток.")

        val sent = listOf(extend, vocals, music, wav)
        assertEquals(listOf("extend", "add_vocals", "add_instrumental", "convert"), sent.map { it.mode })
        // All four forms send the same picked track, id 107, marked as coming from the library.
        sent.forEach { assertEquals("107" to "library", it.input["track_id"] to it.input["source_type"]) }
        assertEquals(listOf("1", "Голос над водой", "джаз"), listOf(extend.input["extend_point"], vocals.input["lyrics"], music.input["tags"]))
        // Only the convert task sets hasWav on the track, so this waits for the WAV form's work to
        // finish.
        running.until { synchronized(backend.state) { backend.state.tracks.getValue(107).hasWav } }
        // Three 10-token forms and one 2-token conversion cost 32, so 68 of 100 remain.
        assertEquals(100 - 32, synchronized(backend.state) { backend.state.users.getValue(1).balance })
    }

    @Test fun `forms send simple, split from a library track and cover from a file, then list in history`() {
        // A bare view model with no UI, sharing the draft object with the chat test's flow.
        val vm = CreateViewModel(api, auth, draft)
        vm.edit { copy(prompt = "Песня про море", title = "Море") }
        // submit returns null on success and an error text otherwise.
        assertNull(runBlocking { vm.submit("simple", ctx) })
        assertEquals("Море", tasks().last().title)

        // A split with no track chosen fails before any request is sent, and submitting ends up
        // false again.
        assertEquals("Выберите трек", runBlocking { vm.submit("split", ctx) })
        assertEquals(false, vm.submitting.value)
        vm.loadLibrary()
        // The library loads asynchronously, so waitFor runs the main looper until it arrives.
        waitFor("library") { vm.library.value != null }
        val mine = vm.library.value!!.first()
        val picking = mutableStateOf(true)
        // Calling the pick callback directly both sets the source and closes the picker, which is
        // why picking becomes false.
        PickSourceAndClose(vm, mine, picking).invoke()
        assertEquals(false, picking.value)
        assertNull(runBlocking { vm.submit("split", ctx) })
        assertEquals("${mine.id}", tasks().last().input["track_id"])

        vm.edit { copy(source = "upload", file = audio("take.wav")) }
        assertNull(runBlocking { vm.submit("cover", ctx) })
        assertTrue(tasks().last().source.isNotEmpty())
        // 100 minus 10 for the simple song, 5 for the split and 10 for the cover leaves 75.
        assertEquals(100 - 10 - 5 - 10, auth.me.value?.balance)

        vm.history.loadMore()
        waitFor("history") { vm.history.state.value.items.size == 3 }
        // History lists the newest task first: cover, then split, then simple.
        assertEquals(listOf("cover", "split", "simple").map { m -> tasks().first { it.mode == m }.id }, vm.history.state.value.items.map { it.id })

        // A cover from a recording, a link and a library track.
        vm.edit { copy(source = "record", file = audio("rec.wav")) }
        assertNull(runBlocking { vm.submit("cover", ctx) })
        // A recorded file is stored under a name that ends in -rec.wav.
        assertTrue(tasks().last().source.endsWith("-rec.wav"))
        vm.edit { copy(source = "link", link = "https://x.example/a.mp3", file = null) }
        assertNull(runBlocking { vm.submit("cover", ctx) })
        // With the link source, the URL goes in audio_url and file is cleared.
        assertEquals("link" to "https://x.example/a.mp3", tasks().last().input.let { it["sourceType"] to it["audio_url"] })
        vm.edit { copy(source = "library") }
        assertNull(runBlocking { vm.submit("cover", ctx) })
        // A library source reuses the track's stored audio path on the server instead of
        // uploading.
        assertEquals(backend.state.tracks.getValue(mine.id).audioPath, tasks().last().source)
        assertEquals(null to "library", tasks().last().input.let { it["audio_url"] to it["sourceType"] })
    }

    @Test fun `lyrics written in the form, and the chat's lyrics carried to the advanced form`() {
        running.start(user = "demo")
        running.tab("Создать")
        running.click("Расширенный")
        running.click("✦ Написать текст с ИИ")
        type("Повод или тема", "День рождения")
        type("Детали: имена, истории, фразы", "Маша любит море")
        running.click("Написать текст")
        // Lyrics are written by a task, so the clock moves 2 s per round until the form can take
        // them.
        running.until { later(2); shows("Вставить в форму") }
        running.click("Вставить в форму")
        val lyrics = tasks().last { it.mode == "lyrics" }.result!!
        compose.onNode(hasSetTextAction() and hasText("Текст песни") and hasText(lyrics)).assertExists()

        val chat = AiChatViewModel(api, auth, draft)
        // Picks chip i of the last line, which must be an options line or the cast throws.
        fun pick(i: Int) = (chat.lines.value.last() as ChatLine.Options).let { chat.pickOption(it, it.chips[i]) }
        // Four questions, each answered with its first chip except the last, which takes the
        // second chip. The next asserts rely on that choice.
        pick(0); pick(0); pick(0); pick(1)
        assertTrue(chat.lines.value.none { it is ChatLine.Options })
        // The second-to-last line is the user's own echo of the last chip.
        assertEquals(ChatLine.User("Женский"), chat.lines.value[chat.lines.value.size - 2])
        chat.send("Маше 30 лет")
        waitFor("chat lyrics") { chat.lines.value.last() is ChatLine.Result }
        assertNull(runBlocking { chat.createTrack() })
        assertEquals("f", tasks().last().input["vocalGender"])

        // toCustom leaves the lyrics in the shared draft. A new form view model takes them over
        // and clears draft.lyrics.
        chat.toCustom()
        val custom = CreateViewModel(api, auth, draft).form.value
        assertEquals(chat.lyrics, custom.lyrics)
        assertEquals("Поп", custom.style)
        assertNull(draft.lyrics)
    }

    @Test fun `chat lyrics that never come offer one retry, which writes them`() {
        // Half of Long.MAX_VALUE keeps the lyrics task from finishing during the test, so the chat
        // gives up.
        backend.state.taskMillis = Long.MAX_VALUE / 2
        val chat = AiChatViewModel(api, auth, draft)
        fun answer() {
            repeat(4) { (chat.lines.value.last() as ChatLine.Options).let { o -> chat.pickOption(o, o.chips[0]) } }
            chat.send("Подробности")
        }
        answer()
        waitFor("failure") { chat.lines.value.last() is ChatLine.Choice }
        // The failure line comes right before the retry choice.
        assertTrue(chat.lines.value[chat.lines.value.size - 2] is ChatLine.Failed)

        backend.state.taskMillis = 0
        val retry = chat.lines.value.last() as ChatLine.Choice
        // The choice is picked twice, but only one new lyrics task appears (2 in total), and the
        // choice records "retry" once.
        chat.pickCyberChoice(retry, retry.chips[0])
        chat.pickCyberChoice(retry, retry.chips[0])
        waitFor("retried lyrics") { chat.lines.value.last() is ChatLine.Result }
        assertEquals("retry", chat.lines.value.filterIsInstance<ChatLine.Choice>().single().selected)
        assertEquals(2, tasks().count { it.mode == "lyrics" })

        // A restart while lyrics are written starts a chat that they don't end.
        chat.restart()
        answer()
        waitFor("lyrics task") { tasks().count { it.mode == "lyrics" } == 3 }
        chat.restart()
        repeat(10) { later(1); Thread.sleep(50) }
        assertEquals(2, chat.lines.value.size)
        assertTrue(chat.lines.value.last() is ChatLine.Options)
    }

    @Test fun `voice wizard from a name to a ready voice, resuming at the phrase`() {
        val vm = VoiceViewModel(api)
        vm.edit { copy(name = "Мой голос") }
        // init looks on the server for an unfinished draft before moving to the source step.
        vm.init()
        waitFor("source step") { vm.state.value.step == VoiceStep.SOURCE }
        vm.setSource(ctx, audio("sample.wav"))
        // Uses the first 4 seconds of the sample and confirms the rights checkbox.
        vm.edit { copy(range = 0f..4f, rights = true) }
        vm.sendSource(ctx)
        waitFor("phrase") { vm.state.value.step == VoiceStep.PHRASE }
        assertTrue(vm.state.value.phrase.startsWith("Мой голос"))

        // A second view model, with no name given, resumes from the server's draft at the phrase
        // step with the same phrase.
        val resumed = VoiceViewModel(api)
        waitFor("resumed") { resumed.state.value.step == VoiceStep.PHRASE }
        assertEquals(vm.state.value.phrase, resumed.state.value.phrase)

        resumed.edit { copy(phraseRecord = audio("phrase.wav")) }
        resumed.sendPhrase(ctx)
        waitFor("voice") { resumed.state.value.step == VoiceStep.DONE }
        assertNull(resumed.state.value.error)
    }
}
