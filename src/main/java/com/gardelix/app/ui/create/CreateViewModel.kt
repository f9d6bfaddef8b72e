/*
 * Backs the song-creation screen: it holds the editable form, the server's generation config,
 * voice and library lists fetched once on demand, a paged task history and the lyrics-generator
 * state, each exposed as a read-only StateFlow over a private mutable one. The screen changes the
 * form through edit and then calls submit with a mode. The custom, simple and sound modes post a
 * JSON body built from a form snapshot, and every other mode goes through submitForm as multipart
 * on the IO dispatcher. The lyrics generator starts a server task and polls it. useLyrics writes
 * into the shared CreateDraft, which the init block of a later-created instance copies into its
 * form once and then clears.
 */
package com.gardelix.app.ui.create

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.CreateDraft
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.GenerationConfigOut
import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.LyricsIn
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TaskHistoryItem
import com.gardelix.app.data.api.VoiceOut
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.filePart
import com.gardelix.app.data.formFields
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.Pager
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@HiltViewModel
class CreateViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
    private val draft: CreateDraft,
) : ViewModel() {

    /**
     * Stays Loading until a non-null token arrives, and each later non-null token runs the config
     * request again.
     */
    private val _config = MutableStateFlow<Load<GenerationConfigOut>>(Load.Loading)
    val config: StateFlow<Load<GenerationConfigOut>> = _config

    private val _form = MutableStateFlow(CreateForm())
    val form: StateFlow<CreateForm> = _form

    private val _submitting = MutableStateFlow(false)
    val submitting: StateFlow<Boolean> = _submitting

    /**
     * Null means not fetched yet. loadVoices fills it once and stores an empty list on any
     * failure, so a failed fetch is not retried while this view model lives.
     */
    private val _voices = MutableStateFlow<List<VoiceOut>?>(null)
    val voices: StateFlow<List<VoiceOut>?> = _voices

    /**
     * Same null-until-fetched rule as voices, filled by loadLibrary.
     */
    private val _library = MutableStateFlow<List<LibraryTrackOut>?>(null)
    val library: StateFlow<List<LibraryTrackOut>?> = _library

    /**
     * Holds either the generated lyrics or a message starting with a warning sign, so the screen
     * shows both through one flow.
     */
    private val _lyricsResult = MutableStateFlow<String?>(null)
    val lyricsResult: StateFlow<String?> = _lyricsResult

    private val _lyricsBusy = MutableStateFlow(false)
    val lyricsBusy: StateFlow<Boolean> = _lyricsBusy

    /**
     * The Pager is given a lambda that maps a page number to that page's items paired with its
     * hasNext flag.
     */
    val history: Pager<TaskHistoryItem> =
        Pager(viewModelScope) { p -> api.taskHistory(p).let { it.items to it.hasNext } }

    init {
        // Requested once signed in, at the start or at a later sign-in; logged out, it stays
        // Loading.
        viewModelScope.launch { auth.token.collect { if (it != null) viewModelScope.load(_config) { api.generationConfig() } } }
        // Черновик подхватывается однократно.
        draft.lyrics?.let { lyrics ->
            _form.value = _form.value.copy(
                style = draft.style ?: _form.value.style,
                lyrics = lyrics,
            )
            // Clearing both fields makes the draft apply only once. Clearing style as well stops
            // it from carrying over to a later draft that has lyrics but no style, in which case
            // the form keeps its own default style.
            draft.lyrics = null
            draft.style = null
        }
    }

    /**
     * Replaces the whole form with the transform's result, for example edit { copy(title = "A") }
     * changes only the title.
     */
    fun edit(transform: CreateForm.() -> CreateForm) { _form.value = _form.value.transform() }

    fun loadVoices() = viewModelScope.launch {
        if (_voices.value == null) {
            // Only page 1 is requested, so the picker lists just the first page of voices.
            _voices.value = runCatching { apiCall { api.libraryVoices(1).items } }.getOrDefault(emptyList())
        }
    }

    fun loadLibrary() = viewModelScope.launch {
        if (_library.value == null) {
            _library.value = runCatching { apiCall { api.libraryTracks(1).items } }.getOrDefault(emptyList())
        }
    }

    /** Сборка тела по режиму. Null при успехе. */
    suspend fun submit(mode: String, context: Context): String? {
        // Returns null on success or the ApiException message on failure. The form is read once
        // before the request, so edits made while it runs do not change the body that is sent.
        val f = _form.value
        _submitting.value = true
        return try {
            apiCall {
                when (mode) {
                    "custom" -> api.generate(mode, buildJsonObject {
                        put("title", f.title.trim())
                        put("lyrics", f.lyrics.trim())
                        put("style", f.style.trim())
                        put("instrumental", f.instrumental)
                        put("model", f.model)
                        put("negativeTags", f.negative.trim())
                        // When personaId is empty, the voice id is sent as text instead, so
                        // personaId "" with id 42 sends "42". With no voice chosen, an empty
                        // string is sent.
                        put("personaId", f.voice?.let { it.personaId.ifEmpty { it.id.toString() } } ?: "")
                        put("vocalGender", f.vocalGender)
                        put("styleWeight", f.styleWeight)
                        put("weirdnessConstraint", f.weirdness)
                        // The duration key is left out when it is null rather than being sent with
                        // a null value.
                        f.duration?.let { put("duration", it) }
                        put("variety", f.variety)
                    })
                    "simple" -> api.generate(mode, buildJsonObject {
                        put("prompt", f.prompt.trim())
                        put("style", f.style.trim())
                        put("title", f.title.trim())
                        put("instrumental", f.instrumental)
                        put("model", f.model)
                        put("negativeTags", f.negative.trim())
                    })
                    "sound" -> api.generate(mode, buildJsonObject {
                        put("prompt", f.prompt.trim())
                        put("model", f.model)
                        put("soundLoop", f.soundLoop)
                        // soundTempo is sent only when it parses as an integer: "120" sends 120,
                        // while "12a" or "" leave the key out.
                        f.soundTempo.toIntOrNull()?.let { put("soundTempo", it) }
                        if (f.soundKey.isNotEmpty()) put("soundKey", f.soundKey)
                        put("grabLyrics", f.grabLyrics)
                    })
                    else -> withContext(Dispatchers.IO) { submitForm(mode, f, context) }
                }
            }
            // Runs only after the request returned. The track is made by then, so a failed
            // refresh is not returned as the request's failure.
            try { auth.refresh() } catch (_: ApiException) {}
            null
        } catch (e: ApiException) {
            e.message
        } finally {
            // Resets the flag after success, after failure and after cancellation alike.
            _submitting.value = false
        }
    }

    /** Multipart: поля режима + медиа-часть, если выбран загруженный или записанный файл. */
    private suspend fun submitForm(mode: String, f: CreateForm, context: Context): JsonObject {
        // Uses the same fallback as the JSON body, but gives null instead of an empty string when
        // no voice is chosen.
        val pid = f.voice?.let { it.personaId.ifEmpty { it.id.toString() } }
        // Split ignores the form's source, so the upload check below never attaches a file in
        // split mode.
        val sourceType = if (mode == "split") null else f.source
        val fields = when (mode) {
            "add_instrumental" -> formFields(
                "source_type" to f.source,
                "track_id" to f.track?.id,
                "tags" to f.style.trim(),
                "title" to f.title.trim(),
                "model" to f.model,
                "negative_tags" to f.negative.trim(),
                "vocal_gender" to f.vocalGender,
                "style_weight" to f.styleWeight,
                "weirdness_constraint" to f.weirdness,
                "audio_weight" to f.audioWeight,
            )
            "extend" -> formFields(
                "source_type" to f.source,
                "track_id" to f.track?.id,
                "style" to f.style.trim(),
                "title" to f.title.trim(),
                "lyrics" to f.lyrics.trim(),
                "instrumental" to f.instrumental,
                "model" to f.model,
                "negative_tags" to f.negative.trim(),
                "persona_id" to pid,
                "vocal_gender" to f.vocalGender,
                "extend_point" to f.extendAt,
                "style_weight" to f.styleWeight,
                "weirdness_constraint" to f.weirdness,
                "audio_weight" to f.audioWeight,
            )
            "cover" -> {
                // Trimmed once and sent as audio_url only when the source is "link". For any other
                // source the value is null.
                val url = f.link.trim()
                // Unlike the other multipart modes, cover uses camelCase keys such as sourceType
                // and personaId.
                formFields(
                    "sourceType" to f.source,
                    "track_id" to f.track?.id,
                    "audio_url" to if (f.source == "link") url else null,
                    "style" to f.style.trim(),
                    "title" to f.title.trim(),
                    "lyrics" to f.lyrics.trim(),
                    "instrumental" to f.instrumental,
                    "model" to f.model,
                    "negativeTags" to f.negative.trim(),
                    "personaId" to pid,
                    "vocalGender" to f.vocalGender,
                    "styleWeight" to f.styleWeight,
                    "weirdnessConstraint" to f.weirdness,
                )
            }
            "split" -> formFields(
                "track_id" to f.track?.id,
                "type" to f.splitType,
                "title" to f.title.trim(),
            )
            "convert" -> formFields(
                "source_type" to "library",
                "track_id" to f.track?.id,
                "title" to f.title.trim(),
            )
            "add_vocals" -> formFields(
                "source_type" to f.source,
                "track_id" to f.track?.id,
                "style" to f.style.trim(),
                "title" to f.title.trim(),
                "lyrics" to f.lyrics.trim(),
                "model" to f.model,
                "negative_tags" to f.negative.trim(),
                "persona_id" to pid,
                "vocal_gender" to f.vocalGender,
                "style_weight" to f.styleWeight,
                "weirdness_constraint" to f.weirdness,
                "audio_weight" to f.audioWeight,
            )
            else -> error("Неизвестный режим $mode")
        }
        // An upload source with a chosen file attaches audio_file in every mode except split.
        // Cover also attaches the file for "record". So extend with a record source sends no file
        // part, while cover with a record source does.
        val media = when {
            sourceType == "upload" && f.file != null -> filePart(context, "audio_file", f.file)
            mode == "cover" && f.source in setOf("upload", "record") && f.file != null ->
                filePart(context, "audio_file", f.file)
            else -> null
        }
        return api.generateForm(mode, fields, media)
    }

    // --- генератор лирики: опрос каждые 2s, не более 60 попыток ---
    fun generateLyrics() = viewModelScope.launch {
        // Snapshot taken at launch, so later edits do not affect this request.
        val f = _form.value
        _lyricsBusy.value = true
        // Cleared so that a previous result or error is not shown while the new task runs.
        _lyricsResult.value = null
        try {
            // The vocal gender code "m" or "f" is mapped to a word, and any other value is sent as
            // an empty string.
            val taskId = apiCall { api.generateLyrics(LyricsIn(f.purpose, f.style, f.mood, when (f.vocalGender) {
                "m" -> "мужской"
                "f" -> "женский"
                else -> ""
            }, f.details)) }.taskId
            // The first poll happens two seconds after the task is created.
            delay(2_000)
            var tries = 0
            while (true) {
                val task = apiCall { api.lyricsTask(taskId) }
                // Any status other than completed or failed keeps the loop polling.
                when (task.status) {
                    "completed" -> { _lyricsResult.value = task.lyrics ?: ""; return@launch }
                    "failed" -> { _lyricsResult.value = "⚠ ${task.error ?: "Не удалось написать текст"}"; return@launch }
                }
                // Polls run at 2, 4 and so on up to 120 seconds. After the 60th poll that is still
                // unfinished, a timeout message is shown instead of another wait.
                if (++tries >= 60) { _lyricsResult.value = "⚠ Текст пишется дольше обычного — загляните позже в историю"; return@launch }
                delay(2_000)
            }
        } catch (e: ApiException) {
            // A failure during task creation or during any poll ends the loop with the error
            // message shown as the result.
            _lyricsResult.value = "⚠ ${e.message}"
        } finally {
            _lyricsBusy.value = false
        }
    }

    /**
     * Only the shared draft changes, not this instance's form. The text appears in the form when a
     * later instance runs its init block.
     */
    fun useLyrics(text: String) { draft.lyrics = text }

    /**
     * Returns the current snapshot of the pager's items, not an observed flow.
     */
    fun historyItems() = history.state.value.items
}
