/*
 * Drives a multi-step voice-creation wizard and exposes its progress as one immutable state flow
 * that the UI observes. On construction it asks the server for an unfinished draft and resumes at
 * the matching step. Each user action (`init`, `sendSource`, `sendPhrase`) runs through `busy`,
 * which makes the API calls. Those actions then hand off to the polling coroutines `waitPhrase` or
 * `waitVoice`, which move the step forward or to FAILED. Every mutation goes through
 * `_state.update`, so concurrent coroutines rewrite a fresh copy rather than overwriting each
 * other's fields.
 */
package com.gardelix.app.ui.create

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.filePart
import com.gardelix.app.data.formFields
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.VoiceInitIn
import com.gardelix.app.data.api.VoiceValidateIn
import com.gardelix.app.data.api.apiCall
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Мастер создания голоса. */
@HiltViewModel
class VoiceViewModel @Inject constructor(private val api: GardelixApi) : ViewModel() {

    private val _state = MutableStateFlow(VoiceState())
    val state: StateFlow<VoiceState> = _state

    init {
        // Переоткрытие мастера продолжает прерванный голос — с шага,
        // на котором остановились.
        viewModelScope.launch {
            // A failed draft request is swallowed and the wizard simply starts from its default
            // state.
            val draft = runCatching { apiCall { api.voiceDraft() } }.getOrNull() ?: return@launch
            if (!draft.hasDraft || draft.taskId == null) return@launch
            _state.update { it.copy(taskId = draft.taskId, name = draft.name) }
            when (draft.status) {
                "validating" -> waitPhrase()
                "generating" -> waitVoice()
                "waiting" -> _state.update {
                    it.copy(step = VoiceStep.PHRASE, phrase = draft.validatePhrase)
                }
                else -> {
                    // Любой иной статус: если источник уже загружен —
                    // вернуться к шагу источника, чтобы выделить фрагмент.
                    if (draft.sourceAudioUrl.isNotBlank()) {
                        _state.update { it.copy(step = VoiceStep.SOURCE) }
                    }
                }
            }
        }
    }

    /**
     * Any user edit clears the current error, so a stale message disappears as soon as the form
     * changes.
     */
    fun edit(transform: VoiceState.() -> VoiceState) {
        _state.update { transform(it).copy(error = null) }
    }

    /**
     * Only ApiException becomes error. Busy is cleared after the block, including after a
     * caught API error.
     */
    private fun busy(block: suspend () -> Unit) = viewModelScope.launch {
        _state.update { it.copy(busy = true, error = null) }
        try {
            block()
        } catch (e: ApiException) {
            _state.update { it.copy(error = e.message) }
        }
        _state.update { it.copy(busy = false) }
    }

    /**
     * Step moves to SOURCE only after the server returns a task id; an ApiException leaves the
     * step unchanged and shows the error.
     */
    fun init() = busy {
        val s = _state.value
        val created = apiCall {
            api.voiceInit(VoiceInitIn(s.name.trim(), s.style.trim(), s.skill, s.description.trim()))
        }
        _state.update { it.copy(step = VoiceStep.SOURCE, taskId = created.taskId) }
    }

    fun setSource(context: Context, file: PickedFile) {
        // Metadata duration is in milliseconds and is converted to seconds, e.g. 93500 ms becomes
        // 93.5f; an unreadable file or missing key yields 0f.
        val duration = runCatching {
            MediaMetadataRetriever().use {
                it.setDataSource(context, file.uri)
                (it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLong() ?: 0L) / 1000f
            }
        }.getOrDefault(0f)
        _state.update {
            // Picking a new file resets the selected fragment to the whole clip.
            it.copy(source = file, duration = duration, range = 0f..duration, error = null)
        }
    }

    fun sendSource(context: Context) = busy {
        val s = _state.value
        // Without a task id the block returns quietly and `busy` still clears the flag.
        val taskId = s.taskId ?: return@busy
        val part = withContext(Dispatchers.IO) { filePart(context, "audio_file", s.source!!) }
        apiCall { api.voiceSource(formFields("task_id" to taskId), part) }
        // The upload must finish before the fragment is validated, since both refer to the same
        // task id.
        apiCall { api.voiceValidate(VoiceValidateIn(taskId, s.range.start.toDouble(), s.range.endInclusive.toDouble())) }
        // `waitPhrase` launches its own coroutine and returns at once, so `busy` is cleared while
        // polling continues.
        waitPhrase()
    }

    private fun waitPhrase() = viewModelScope.launch {
        _state.update { it.copy(step = VoiceStep.PHRASE_WAIT) }
        // At most 40 polls 3 s apart, about two minutes in total.
        repeat(40) {
            delay(3000)
            // A failed poll still uses up one of the 40 attempts.
            val draft = runCatching { apiCall { api.voiceDraft() } }.getOrNull() ?: return@repeat
            if (draft.status == "waiting" && draft.validatePhrase.isNotBlank()) {
                _state.update { it.copy(step = VoiceStep.PHRASE, phrase = draft.validatePhrase) }
                return@launch
            }
            if (!draft.hasDraft || draft.status == "failed") {
                // The task status is asked for a specific error text, falling back to a generic
                // message.
                val failed = _state.value.taskId?.let {
                    runCatching { apiCall { api.voiceStatus(it) } }.getOrNull()
                }
                _state.update {
                    it.copy(
                        step = VoiceStep.FAILED,
                        error = failed?.errorMessage
                            ?: "Suno не принял образец — попробуйте другую запись",
                    )
                }
                return@launch
            }
        }
        // Reached only after all 40 polls ended without a phrase or a failure.
        _state.update {
            it.copy(
                step = VoiceStep.FAILED,
                error = "Проверочная фраза не пришла — попробуйте позже",
            )
        }
    }

    fun sendPhrase(context: Context) = busy {
        val s = _state.value
        val taskId = s.taskId ?: return@busy
        // Requires a recorded phrase to be set before this is called.
        val part = withContext(Dispatchers.IO) { filePart(context, "audio_file", s.phraseRecord!!) }
        apiCall { api.voiceVerify(formFields("task_id" to taskId), part) }
        waitVoice()
    }

    private fun waitVoice() = viewModelScope.launch {
        _state.update { it.copy(step = VoiceStep.CREATING) }
        val taskId = _state.value.taskId ?: return@launch
        // Up to 120 polls 5 s apart, about ten minutes; any status other than completed or failed
        // keeps polling.
        repeat(120) {
            delay(5000)
            val status = runCatching { apiCall { api.voiceStatus(taskId) } }.getOrNull() ?: return@repeat
            when (status.status) {
                "completed" -> {
                    _state.update { it.copy(step = VoiceStep.DONE) }
                    return@launch
                }
                "failed" -> {
                    _state.update {
                        it.copy(step = VoiceStep.FAILED, error = status.errorMessage ?: "Не удалось создать голос")
                    }
                    return@launch
                }
            }
        }
    }

    fun restart() {
        // Replaces the whole state, including task id and picked files, with defaults.
        _state.value = VoiceState()
    }
}
