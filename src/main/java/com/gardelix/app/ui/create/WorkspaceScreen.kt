/*
 * Hosts the creation workspace. It holds a WorkspaceView, updates it from app.workspace commands
 * and from the form's own mode pills, and picks a screen by modeKey: the grid, the AI chat, the
 * voice wizard, or one shared GenerateForm for every other mode. GenerateForm reads the form,
 * config and submitting flows of CreateViewModel and shows each field according to which mode-key
 * set the mode belongs to. It works out from the form whether submitting is allowed and submits
 * through tokenCheck and then submitCreate. Every edit is a vm.edit with a copy of CreateForm, and
 * the pickers below are private parts of that one form.
 */
package com.gardelix.app.ui.create

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AudioFile
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.GenerationConfigOut
import com.gardelix.app.data.describe
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.Caption
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.RecordButton
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.gold
import kotlinx.coroutines.launch

/**
 * The creation workspace of the create tab: the mode grid, and the mode the grid (through
 * app.workspace) or the route's mode opens: a generation form, the AI chat or the voice wizard.
 * Back returns to the grid.
 */
@Composable
fun WorkspaceScreen(mode: String = "track") {
    val app = LocalApp.current
    // Keying remember on mode rebuilds the view when the route's mode changes. Command updates
    // last only until then.
    var view by remember(mode) { mutableStateOf(WorkspaceView.of(mode)) }
    // Commands are collected for as long as the screen is composed, and collection restarts if
    // app.workspace changes. Each command is applied to the current view.
    LaunchedEffect(app.workspace) { app.workspace.commands.collect { view = view.apply(it) } }
    // Back is intercepted only while a mode is open. On the grid, back falls through to the usual
    // handling.
    BackHandler(enabled = view.modeKey != null) { view = WorkspaceView() }

    // AI chat and voice get their own screens. Every other key needs a matching entry in
    // CREATE_MODES, because first requires one.
    when (val key = view.modeKey) {
        null -> CreateScreen()
        MagicMode.CHAT_AI.key -> AiChatScreen()
        StudioTool.VOICE.key -> VoiceCreateScreen()
        else -> GenerateForm(
            mode = CREATE_MODES.first { it.key == key },
            magic = view.tab == WorkspaceTab.MAGIC,
            onCommand = { view = view.apply(it) },
            onBack = { view = WorkspaceView() },
        )
    }
}

/** Modes whose form picks a source track; cover also takes a recording or a link. */
private val SOURCE_MODES = setOf("cover", "extend", "add_vocals", "add_instrumental")
/**
 * These modes show the lyrics block, and their style field is labelled "Стиль".
 */
private val LYRICS_MODES = setOf("custom", "cover", "extend", "add_vocals")
private val VOICE_MODES = setOf("custom", "cover", "extend", "add_vocals")
/**
 * These modes get the slider for how closely to follow the source audio.
 */
private val AUDIO_WEIGHT_MODES = setOf("extend", "add_vocals", "add_instrumental")

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun GenerateForm(
    mode: CreateMode,
    magic: Boolean,
    onCommand: (WorkspaceCommand) -> Unit,
    onBack: () -> Unit,
    vm: CreateViewModel = hiltViewModel(),
) {
    val app = LocalApp.current
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The State itself is kept because advancedVarietyPills takes it; f is the current snapshot
    // read through delegation.
    val formState = vm.form.collectAsStateWithLifecycle()
    val f by formState
    val config by vm.config.collectAsStateWithLifecycle()
    val submitting by vm.submitting.collectAsStateWithLifecycle()
    // cfg is null until the config loads. Until then price is null, the model and duration
    // sections are hidden, and tokenCheck passes.
    val cfg = config.dataOrNull
    // price is null when the mode has no priceKey or the config has no price under that key. In
    // both cases the header reads "бесплатно" and the button shows no price.
    val price = mode.priceKey?.let { cfg?.prices.orEmpty().priceInt(it) }
    val key = mode.key

    Column(Modifier.fillMaxSize().statusBarsPadding().imePadding()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад", tint = Sb.colors.text) }
            Text(mode.title, color = Sb.colors.text, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
            Text(if (price != null) "$price ток." else "бесплатно", color = if (price != null) gold else accent,
                style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(end = 16.dp))
        }
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Mode pills appear only on the MAGIC tab. A tap sends SetMagicMode up to
            // WorkspaceScreen, which swaps this form's mode.
            if (magic) {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    MagicMode.entries.forEach { m ->
                        Pill(m.title, active = m.key == key, onClick = { onCommand(WorkspaceCommand.SetMagicMode(m)) })
                    }
                }
            }
            Text(mode.text, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodyMedium)

            // The source modes get the full source choice, while split and convert always take a
            // track from the library.
            if (key in SOURCE_MODES) SourcePicker(vm, f, key)
            if (key == "split" || key == "convert") LibraryPicker(vm, f)

            when (key) {
                "simple" -> {
                    Field("Описание песни", f.prompt, minLines = 3, placeholder = "О чём песня, для кого, какое настроение") { vm.edit { copy(prompt = it) } }
                    Field("Стиль (необязательно)", f.style, placeholder = "поп, рок, рэп…") { vm.edit { copy(style = it) } }
                }
                "sound" -> {
                    Field("Опишите звук", f.prompt, minLines = 2, placeholder = "барабанный луп, шум дождя…") { vm.edit { copy(prompt = it) } }
                    SwitchRow("Зациклить (луп)", f.soundLoop) { vm.edit { copy(soundLoop = it) } }
                    // Only digits are kept, at most three. For example, "12a0b5" becomes "1205"
                    // and then "120".
                    Field("Темп, BPM (необязательно)", f.soundTempo) { v -> vm.edit { copy(soundTempo = v.filter { it.isDigit() }.take(3)) } }
                    Field("Тональность (необязательно)", f.soundKey, placeholder = "C, Am…") { vm.edit { copy(soundKey = it.take(8)) } }
                    SwitchRow("Взять слова из описания", f.grabLyrics) { vm.edit { copy(grabLyrics = it) } }
                }
                "extend" -> Field("Продолжить с секунды", if (f.extendAt == 0) "" else f.extendAt.toString()) { v ->
                    vm.edit { copy(extendAt = v.filter { it.isDigit() }.take(4).toIntOrNull() ?: 0) }
                }
                "split" -> FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The form stores the id, and only the label is shown.
                    listOf("separate_vocal" to "Голос и музыка", "split_stem" to "Все дорожки").forEach { (id, label) ->
                        Pill(label, active = f.splitType == id, onClick = { vm.edit { copy(splitType = id) } })
                    }
                }
            }
            // Every mode except sound gets a title field, cut to 100 characters.
            if (key != "sound") Field("Название (необязательно)", f.title) { vm.edit { copy(title = it.take(100)) } }
            if (key in LYRICS_MODES) LyricsBlock(vm, f)
            // add_instrumental has no lyrics, but it does get the style field, labelled as style
            // tags.
            if (key in LYRICS_MODES || key == "add_instrumental") {
                Field(if (key == "add_instrumental") "Теги стиля" else "Стиль", f.style, placeholder = "поп, рок, рэп…") { vm.edit { copy(style = it) } }
            }
            if (key in setOf("simple", "custom", "cover", "extend")) {
                SwitchRow("Без вокала (инструментал)", f.instrumental) { vm.edit { copy(instrumental = it) } }
            }
            // The model choice is hidden for split and convert, and for every mode until the
            // config has loaded.
            if (key != "split" && key != "convert") cfg?.let { Models(vm, f, it) }
            if (key in VOICE_MODES) VoicePicker(vm, f)
            if (key in VOICE_MODES || key == "add_instrumental") {
                Caption("Вокал")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The empty id stands for any vocal gender.
                    listOf("" to "Любой", "m" to "Мужской", "f" to "Женский").forEach { (id, label) ->
                        Pill(label, active = f.vocalGender == id, onClick = { vm.edit { copy(vocalGender = id) } })
                    }
                }
            }
            // The exclusion field is shown for every mode except sound, split and convert.
            if (key !in setOf("sound", "split", "convert")) {
                Field("Исключить (необязательно)", f.negative, placeholder = "чего не должно быть в треке") { vm.edit { copy(negative = it) } }
            }
            if (key in VOICE_MODES || key == "add_instrumental") {
                Weight("Следовать стилю", f.styleWeight) { vm.edit { copy(styleWeight = it) } }
                Weight("Необычность", f.weirdness) { vm.edit { copy(weirdness = it) } }
            }
            if (key in AUDIO_WEIGHT_MODES) Weight("Опора на исходное аудио", f.audioWeight) { vm.edit { copy(audioWeight = it) } }
            if (key == "custom") {
                Caption("Разнообразие")
                // Variety pills and the duration setting exist only in the custom form; the
                // duration also waits for the config.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), content = advancedVarietyPills(vm, formState))
                cfg?.let { Duration(vm, f, it) }
            }

            // The cover branch comes before the SOURCE_MODES branch, because cover is also in that
            // set. For example, cover with source "link" and a blank link is not ready, and a
            // "record" source falls to else and needs a file. For the other source modes, any
            // source other than library needs a file, and modes not listed are always ready.
            val ready = when (key) {
                "simple", "sound" -> f.prompt.isNotBlank()
                "split", "convert" -> f.track != null
                "cover" -> when (f.source) { "library" -> f.track != null; "link" -> f.link.isNotBlank(); else -> f.file != null }
                in SOURCE_MODES -> if (f.source == "library") f.track != null else f.file != null
                else -> true
            }
            // tokenCheck runs at tap time, before anything is launched. If it refuses, it shows
            // its toast and nothing is submitted.
            AccentButton(if (price != null) "Создать · $price ток." else "Создать", enabled = ready, busy = submitting,
                onClick = { if (tokenCheck(app, price)) scope.launch { submitCreate(vm, mode, ctx, app) } },
                modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** Where the source audio comes from: the library, a file, a recording (cover) or a link (cover). */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SourcePicker(vm: CreateViewModel, f: CreateForm, key: String) {
    val ctx = LocalContext.current
    // GetContent returns null when the pick is cancelled, and the current file is then kept. A
    // picked URI goes through describe before it is stored in the form.
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { u: Uri? ->
        if (u != null) vm.edit { copy(file = describe(ctx, u)) }
    }
    // Cover offers four sources, and the other source modes offer two.
    val sources = listOf("library" to "Из медиатеки", "upload" to "Файл") +
        if (key == "cover") listOf("record" to "Запись", "link" to "Ссылка") else emptyList()
    Caption("Исходное аудио")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        sources.forEach { (id, label) ->
            // A file picked or recorded for one source is not sent under another.
            Pill(label, active = f.source == id, onClick = { vm.edit { copy(source = id, file = null) } })
        }
    }
    when (f.source) {
        "library" -> LibraryPicker(vm, f)
        "link" -> Field("Ссылка на аудио", f.link, placeholder = "https://…") { vm.edit { copy(link = it.trim()) } }
        "record" -> RecordButton(minSeconds = 5) { file, _ -> vm.edit { copy(file = file) } }
        else -> SourceRow(Icons.Rounded.AudioFile, f.file?.name ?: "Выбрать файл (MP3, WAV, M4A, OGG)") { pick.launch("audio/*") }
    }
    // The record branch has no file row, so the recorded file's name is shown here instead.
    if (f.source == "record") f.file?.let { Text("Запись: ${it.name}", color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall) }
}

/** The chosen library track; tapping opens the list of my tracks to pick from. */
@Composable
private fun LibraryPicker(vm: CreateViewModel, f: CreateForm) {
    // The open state of the list is local to this composable, not stored in the view model. It is
    // also handed to PickSourceAndClose with each track.
    val picking = remember { mutableStateOf(false) }
    SourceRow(Icons.Rounded.LibraryMusic, f.track?.let { "${it.title} · ${formatDuration(it.duration)}" } ?: "Выбрать трек из медиатеки") {
        picking.value = !picking.value
    }
    if (picking.value) TrackList(vm, picking)
}

@Composable
private fun TrackList(vm: CreateViewModel, picking: MutableState<Boolean>) {
    // The library loads each time the list enters composition, which means on every opening of the
    // picker.
    LaunchedEffect(Unit) { vm.loadLibrary() }
    val library by vm.library.collectAsStateWithLifecycle()
    // Copying the delegated property into a local val lets the null checks below smart-cast it.
    val tracks = library
    when {
        // null means the library has not loaded yet, and an empty list means it loaded with no
        // tracks.
        tracks == null -> CircularProgressIndicator(color = accent)
        tracks.isEmpty() -> Text("В медиатеке пока нет треков", color = Sb.colors.textMuted)
        else -> Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Sb.colors.card)) {
            tracks.forEach { t ->
                Text("${t.title} · ${formatDuration(t.duration)}", color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.fillMaxWidth().clickable(onClick = PickSourceAndClose(vm, t, picking)).padding(12.dp))
            }
        }
    }
}

@Composable
private fun SourceRow(icon: ImageVector, text: String, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Sb.colors.cardElevated)
        .clickable(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, tint = accent)
        Spacer(Modifier.width(12.dp))
        Text(text, color = Sb.colors.text)
    }
}

/** Lyrics field, with the lyrics generator that fills it from purpose, mood and details. */
@Composable
private fun LyricsBlock(vm: CreateViewModel, f: CreateForm) {
    var open by remember { mutableStateOf(false) }
    val busy by vm.lyricsBusy.collectAsStateWithLifecycle()
    val result by vm.lyricsResult.collectAsStateWithLifecycle()
    // The instrumental switch hides both the lyrics field and the generator, while f.lyrics stays
    // in the form. Both flows are collected above, before this return.
    if (f.instrumental) return
    Field("Текст песни", f.lyrics, minLines = 6) { vm.edit { copy(lyrics = it) } }
    Text(if (open) "Скрыть генератор текста" else "✦ Написать текст с ИИ", color = accent,
        style = MaterialTheme.typography.labelLarge, modifier = Modifier.clickable { open = !open }.padding(vertical = 4.dp))
    // The generator inputs appear only while the generator is open.
    if (!open) return
    // Purpose, mood and details are cut to 200, 100 and 1000 characters.
    Field("Повод или тема", f.purpose) { vm.edit { copy(purpose = it.take(200)) } }
    Field("Настроение", f.mood) { vm.edit { copy(mood = it.take(100)) } }
    Field("Детали: имена, истории, фразы", f.details, minLines = 3) { vm.edit { copy(details = it.take(1000)) } }
    AccentButton("Написать текст", busy = busy, onClick = { vm.generateLyrics() }, modifier = Modifier.fillMaxWidth())
    result?.let { text ->
        Text(text, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Sb.colors.card).padding(12.dp))
        // A failure text starts with the warning sign and is not offered for the form.
        if (!text.startsWith("⚠")) {
            // Inserting replaces the whole lyrics field with the generated text.
            Text("Вставить в форму", color = accent, style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clickable { vm.edit { copy(lyrics = text) } }.padding(vertical = 4.dp))
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun VoicePicker(vm: CreateViewModel, f: CreateForm) {
    // Voices load each time this picker enters composition.
    LaunchedEffect(Unit) { vm.loadVoices() }
    val voices by vm.voices.collectAsStateWithLifecycle()
    // The whole section is hidden while the voices are null, which is before they load, and when
    // the list is empty.
    if (voices.isNullOrEmpty()) return
    Caption("Голос")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A null voice means no own voice. The other pills are matched by id rather than by
        // object.
        Pill("Без своего голоса", active = f.voice == null, onClick = { vm.edit { copy(voice = null) } })
        voices.orEmpty().forEach { v -> Pill(v.title, active = f.voice?.id == v.id, onClick = { vm.edit { copy(voice = v) } }) }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Models(vm: CreateViewModel, f: CreateForm, cfg: GenerationConfigOut) {
    // With no models in the config, the section is hidden entirely.
    if (cfg.models.isEmpty()) return
    Caption("Модель")
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The form stores the model's key, not the model itself.
        cfg.models.forEach { m -> Pill(m.label, active = f.model == m.key, onClick = { vm.edit { copy(model = m.key) } }) }
    }
}

@Composable
private fun Weight(label: String, value: Float, onChange: (Float) -> Unit) {
    Column {
        // The value runs from 0 to 1 on the slider's default range and is shown as a truncated
        // percent: 0.755 shows as 75%.
        Text("$label: ${(value * 100).toInt()}%", color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
        Slider(value, onChange, colors = SliderDefaults.colors(thumbColor = accent, activeTrackColor = accent,
            inactiveTrackColor = Sb.colors.border))
    }
}

/** Length of the track: automatic (null) or set within the config's bounds. */
@Composable
private fun Duration(vm: CreateViewModel, f: CreateForm, cfg: GenerationConfigOut) {
    // Turning the switch on starts the duration at the config's minimum, and turning it off sets
    // null, which means automatic.
    SwitchRow("Задать длительность", f.duration != null) { on -> vm.edit { copy(duration = if (on) cfg.durationMin else null) } }
    f.duration?.let { d ->
        Text("Длительность: ${formatDuration(d.toDouble())}", color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
        // The slider reports floats, and toInt truncates them to whole seconds: 95.8 is stored as
        // 95.
        Slider(d.toFloat(), { vm.edit { copy(duration = it.toInt()) } },
            valueRange = cfg.durationMin.toFloat()..cfg.durationMax.toFloat(),
            colors = SliderDefaults.colors(thumbColor = accent, activeTrackColor = accent, inactiveTrackColor = Sb.colors.border))
    }
}
