package com.gardelix.app.ui.create

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.CreateDraft
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.LyricsIn
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

@HiltViewModel
class AiChatViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
    private val draft: CreateDraft,
) : ViewModel() {

  private val _lines = MutableStateFlow<List<ChatLine>>(emptyList())
  val lines: StateFlow<List<ChatLine>> = _lines
  private val _typing = MutableStateFlow(false)
  val typing: StateFlow<Boolean> = _typing
  private val _inputEnabled = MutableStateFlow(false)
  val inputEnabled: StateFlow<Boolean> = _inputEnabled
  private val _creating = MutableStateFlow(false)
  val creating: StateFlow<Boolean> = _creating

  private var step = Step.PURPOSE
  private var purpose = ""; private var style = ""; private var mood = ""; private var vocal = ""; private var details = ""
  private var awaitingCustom = false
  var lyrics = ""; private set
  /** Picks on a multi line, gathered until finishMulti. */
  private val picked = mutableListOf<Chip>()
  /** The lyrics being written; a restart cancels it, so it can't end the new chat. */
  private var writing: Job? = null

  init { restart() }

  fun restart() {
    writing?.cancel(); step = Step.PURPOSE; awaitingCustom = false; lyrics = ""
    _lines.value = emptyList(); _inputEnabled.value = false
    bot("Привет! Я помогу создать песню шаг за шагом.\nДля чего песня? Выбери вариант ниже 👇", chips(PURPOSES))
  }

  private fun bot(text: String, chips: List<Chip> = emptyList(), lyrics: Boolean = false) {
    // Lyrics come as a result card; chips follow the reply as their own line.
    _lines.update { it + (if (lyrics) ChatLine.Result(text) else ChatLine.Bot(text)) +
      (if (chips.isEmpty()) emptyList() else listOf(ChatLine.Options(chips))) }
  }
  private fun user(text: String) {
    // Strips every earlier chip line so past choices can no longer be tapped once the user has
    // answered.
    _lines.update { cur -> cur.filterNot { it is ChatLine.Options } + ChatLine.User(text) }
  }

  fun pickOption(line: ChatLine.Options, c: Chip) {
    if (!line.multi) return chip(c)
    if (!picked.remove(c)) picked += c
  }

  /** Sends the picks of a multi line as one answer. */
  fun finishMulti(line: ChatLine.Options) {
    val labels = picked.filter { it in line.chips }.map { it.label.substringAfter(' ') }
    picked.clear()
    if (labels.isNotEmpty()) send(labels.joinToString(", "))
  }

  /**
   * A choice line takes one pick only; the pick stays marked. A line no longer in the chat as it
   * was (already picked) takes nothing, so a double tap retries once.
   */
  fun pickCyberChoice(line: ChatLine.Choice, c: Chip) {
    if (line.selected != null || _lines.value.none { it === line }) return
    _lines.update { cur -> cur.map { if (it === line) line.copy(selected = c.value) else it } }
    retryChip(c)
  }

  fun chip(c: Chip) {
    if (c.value == "custom") {
      user("Свой вариант"); awaitingCustom = true; _inputEnabled.value = true
      // Any step other than PURPOSE or STYLE gets the mood prompt.
      bot(when (step) {
        Step.PURPOSE -> "Ок 🙂 Напиши, какой повод или для кого песня (коротко)."
        Step.STYLE -> "Напиши, какой стиль ты хочешь."
        else -> "Напиши, какое настроение должно быть у песни."
      })
      return
    }
    // Drops everything up to the first space, so a label like "🎸 Рок" is echoed as "Рок"; a label
    // without a space is echoed whole.
    user(c.label.substringAfter(' '))
    answer(c.value)
  }

  fun send(text: String) {
    if (text.isBlank()) return
    awaitingCustom = false; user(text.trim()); answer(text.trim())
  }

  private fun answer(value: String) {
    when (step) {
      Step.PURPOSE -> { purpose = value; step = Step.STYLE; _inputEnabled.value = false;
        bot("Отлично! Теперь выбери стиль 👇", chips(STYLES)) }
      Step.STYLE -> { style = value; step = Step.MOOD; _inputEnabled.value = false;
        bot("Супер. Какое настроение? Выбери вариант 👇", chips(MOODS)) }
      Step.MOOD -> { mood = value; step = Step.VOCAL; _inputEnabled.value = false;
        bot("Теперь выбери тип вокала 👇", chips(VOCALS)) }
      Step.VOCAL -> { vocal = value; step = Step.DETAILS; _inputEnabled.value = true;
        bot("🎯 Отлично! Теперь давай наполним трек деталями.\n\n💬 Напиши всё, что может вдохновить:\n– Как зовут героя или героиню?\n– Чем запомнился? Какие фишки?\n– Смешные истории или любимые фразы?\n– Что хочется передать этим треком?") }
      Step.DETAILS -> { details = value; write() }
      else -> {}
    }
  }

  fun write() {
    step = Step.WRITING; _inputEnabled.value = false; _typing.value = true
    writing = viewModelScope.launch {
      try {
        // Vocal values other than "male" and "female", including empty, are sent as "Неважно".
        val start = apiCall { api.generateLyrics(LyricsIn(purpose, style, mood, when (vocal) {
          "male" -> "Мужской"; "female" -> "Женский"; else -> "Неважно" }, details)) }
        // Опрашиваем задачу каждые 2 с, не более 90 раз.
        repeat(90) {
          // Waits before each poll, including the first; 90 polls at 2 s give up after about 180
          // s.
          delay(2000)
          val out = apiCall { api.lyricsTask(start.taskId) }
          if (out.status == "completed") {
            // A completed task with null lyrics yields empty lyrics.
            lyrics = out.lyrics.orEmpty(); step = Step.DONE
            bot("Текст песни готов!\n\n$lyrics", lyrics = true); return@launch
          }
          if (out.status == "failed") throw ApiException(0, "Ошибка при генерации: ${out.error ?: "неизвестная ошибка"}", "error")
        }
        throw ApiException(0, "Текст пишется слишком долго — попробуйте ещё раз", "error")
      } catch (e: ApiException) {
        // Failure still ends in DONE so answer() ignores further input; the retry chip re-runs
        // write() with the stored answers.
        step = Step.DONE
        _lines.update { it + ChatLine.Failed(e.message.orEmpty()) + ChatLine.Choice(listOf(Chip("🔄 Попробовать ещё раз", "retry"))) }
      } finally {
        // Runs on every exit path, so the typing indicator never stays on.
        _typing.value = false
      }
    }
  }

  /**
   * Only the "retry" value restarts generation; every other chip goes through the normal chip()
   * flow.
   */
  fun retryChip(c: Chip) { if (c.value == "retry") write() else chip(c) }

  /** Генерировать трек готовым текстом; вернёт текст ошибки или null при успехе. */
  suspend fun createTrack(): String? {
    _creating.value = true
    return try {
      apiCall { api.generate("custom", buildJsonObject {
        put("title", "Песня от ИИ"); put("lyrics", lyrics); put("style", style); put("instrumental", false)
        put("model", "V6"); put("negativeTags", ""); put("personaId", "")
        // Any other vocal value sends an empty gender.
        put("vocalGender", when (vocal) { "male" -> "m"; "female" -> "f"; else -> "" })
        put("styleWeight", 0.65); put("weirdnessConstraint", 0.65)
      }) }
      // The track is made by now: a failed profile refresh is not the request's failure.
      try { auth.refresh() } catch (_: ApiException) {}
      null
    } catch (e: ApiException) { e.message } finally { _creating.value = false }
  }

  /** Передать текст и стиль в черновик. */
  fun toCustom() { draft.lyrics = lyrics; draft.style = style }
}
