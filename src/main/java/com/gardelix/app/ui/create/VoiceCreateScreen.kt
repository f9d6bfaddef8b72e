/*
 * Compose screen that walks the user through creating a custom voice, one view-model step at a
 * time. It reads VoiceViewModel's state and renders a single branch per VoiceStep. Simple field
 * changes go through vm.edit with a copy lambda, and actions such as init, setSource, sendSource,
 * sendPhrase and restart are left to the view model. Two file-picker launchers pass the chosen URI
 * through describe before it reaches the view model. StepsBar turns the current step into four
 * progress segments, and Waiting shows a spinner for steps that take no input.
 */
package com.gardelix.app.ui.create

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AudioFile
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.describe
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.Caption
import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.components.OutlineButton
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.RecordButton
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.danger
import com.gardelix.app.ui.theme.success

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VoiceCreateScreen(vm: VoiceViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val ctx = LocalContext.current
    // collectAsStateWithLifecycle stops collecting while the screen is below the started state,
    // and each recomposition reads the latest snapshot through the delegated state.
    val state by vm.state.collectAsStateWithLifecycle()
    // GetContent returns null when the picker is cancelled, so a cancelled pick changes nothing. A
    // source file goes through vm.setSource with the context, while a phrase recording is written
    // straight into state through edit.
    val pickSource = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { u: Uri? ->
        if (u != null) vm.setSource(ctx, describe(ctx, u))
    }
    val pickPhraseRecord = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { u: Uri? ->
        if (u != null) vm.edit { copy(phraseRecord = describe(ctx, u)) }
    }

    // imePadding keeps the content above the keyboard. weight(1f) gives the inner column the
    // height left under the top bar, which verticalScroll needs as a bounded height.
    Column(Modifier.fillMaxSize().imePadding()) {
        ScreenTopBar("Свой голос")
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconTile(Icons.Rounded.RecordVoiceOver, size = 48.dp)
                Spacer(Modifier.width(12.dp))
                Text("Запишите образец пения — и генерируйте песни своим голосом. Бесплатно.",
                    color = Sb.colors.textMuted, style = MaterialTheme.typography.bodyMedium)
            }
            StepsBar(state.step)

            when (state.step) {
                VoiceStep.FORM -> {
                    // take caps the stored length on every keystroke, so pasting 150 characters
                    // keeps only the first 100. The style field is capped at 200 and the
                    // description at 500.
                    Field("Имя голоса", state.name, onChange = { vm.edit { copy(name = it.take(100)) } })
                    Field("Стиль (необязательно)", state.style, placeholder = "поп, рок, рэп…", onChange = { vm.edit { copy(style = it.take(200)) } })
                    Caption("Уровень вокалиста")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each pair maps a stored id to its displayed label. state.skill holds the
                        // id, so a pill is active only when its id matches exactly.
                        listOf("beginner" to "Начинающий", "intermediate" to "Средний",
                            "advanced" to "Продвинутый", "professional" to "Профессиональный").forEach { (id, label) ->
                            Pill(label, active = state.skill == id, onClick = { vm.edit { copy(skill = id) } })
                        }
                    }
                    Field("Описание (необязательно)", state.description, minLines = 2,
                        onChange = { vm.edit { copy(description = it.take(500)) } })
                    // The button is disabled while the name is empty or whitespace only. busy
                    // reflects the view model's flag while init runs.
                    AccentButton("Продолжить", enabled = state.name.isNotBlank(), busy = state.busy,
                        onClick = { vm.init() }, modifier = Modifier.fillMaxWidth())
                }
                VoiceStep.SOURCE -> {
                    Caption("Образец вокала — от 10 секунд, лучше без музыки")
                    // A recording must reach 10 seconds, and the second callback argument is
                    // ignored. A recorded file goes through the same setSource path as a picked
                    // one.
                    RecordButton(minSeconds = 10) { f, _ -> vm.setSource(ctx, f) }
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                        .background(Sb.colors.cardElevated)
                        .clickable { pickSource.launch("audio/*") }.padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Rounded.AudioFile, null, tint = accent)
                        Spacer(Modifier.width(12.dp)); Text("Загрузить файл (MP3, WAV, M4A, OGG)", color = accent)
                    }
                    // The card appears only after a source has been set, from either the recorder
                    // or the picker.
                    state.source?.let { f ->
                        SbCard(Modifier.fillMaxWidth()) {
                            Column {
                                Text("${f.name} · ${formatDuration(state.duration.toDouble())}", style = MaterialTheme.typography.titleSmall)
                                // The range slider is shown only when the sample is longer than
                                // one second. For shorter samples, the range stays whatever the
                                // view model holds.
                                if (state.duration > 1f) {
                                    Spacer(Modifier.height(8.dp))
                                    Text("Участок, где поёт голос: ${formatDuration(state.range.start.toDouble())} – ${formatDuration(state.range.endInclusive.toDouble())}",
                                        color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
                                    // The slider spans 0 to the sample duration, and every drag
                                    // writes the new range into state through edit.
                                    RangeSlider(state.range, { vm.edit { copy(range = it) } }, valueRange = 0f..state.duration,
                                        colors = SliderDefaults.colors(thumbColor = accent, activeTrackColor = accent,
                                            inactiveTrackColor = Sb.colors.border))
                                }
                            }
                        }
                    }
                    // The whole row toggles rights, so tapping the label works as well as tapping
                    // the checkbox. Both paths update the same field.
                    Row(Modifier.fillMaxWidth().clickable { vm.edit { copy(rights = !rights) } },
                        verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(state.rights, { vm.edit { copy(rights = it) } },
                            colors = CheckboxDefaults.colors(checkedColor = accent))
                        Text("Подтверждаю право использовать этот голос и запись", style = MaterialTheme.typography.bodySmall)
                    }
                    // Sending needs a source, the rights confirmation and a selected span of at
                    // least one second. For example, a range of 3.0..3.5 gives 0.5, which disables
                    // the button.
                    val canSend = state.source != null && state.rights && state.range.endInclusive - state.range.start >= 1f
                    AccentButton("Получить проверочную фразу", enabled = canSend, busy = state.busy,
                        onClick = { vm.sendSource(ctx) }, modifier = Modifier.fillMaxWidth())
                }
                // This step takes no input and only shows a spinner and a message. Any move to the
                // next step has to come from the view model's state.
                VoiceStep.PHRASE_WAIT -> Waiting("Ожидаем проверочную фразу от Suno… Обычно это до минуты")
                VoiceStep.PHRASE -> {
                    Caption("Прочитайте фразу тем же голосом. Для лучшего результата — пропойте")
                    SbCard(Modifier.fillMaxWidth()) {
                        Text(state.phrase, Modifier.fillMaxWidth(), color = Sb.colors.text,
                            textAlign = TextAlign.Center, style = MaterialTheme.typography.headlineSmall)
                    }
                    // A one-second minimum applies here. Whether recorded or uploaded, the later
                    // file replaces any earlier phraseRecord.
                    RecordButton(minSeconds = 1) { f, _ -> vm.edit { copy(phraseRecord = f) } }
                    OutlineButton("Загрузить запись фразы", { pickPhraseRecord.launch("audio/*") }, Modifier.fillMaxWidth())
                    state.phraseRecord?.let { Text("Запись: ${it.name}", color = success, style = MaterialTheme.typography.bodySmall) }
                    // The button stays disabled until a phrase recording exists.
                    AccentButton("Создать голос", enabled = state.phraseRecord != null, busy = state.busy,
                        onClick = { vm.sendPhrase(ctx) }, modifier = Modifier.fillMaxWidth())
                }
                VoiceStep.CREATING -> Waiting("Создаём голос… Это займёт пару минут — можно закрыть экран, голос появится в медиатеке")
                VoiceStep.DONE -> Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Rounded.CheckCircle, null, Modifier.padding(8.dp).width(56.dp).height(56.dp), tint = success)
                    Text("Голос готов", style = MaterialTheme.typography.headlineSmall)
                    Text("Он появится в «Голосах» медиатеки через пару минут. Выбирайте его в расширенном режиме, кавере и продлении.",
                        color = Sb.colors.textMuted, textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(16.dp))
                    // Switches the app navigation to the library tab rather than pushing a new
                    // screen.
                    AccentButton("В медиатеку", onClick = { app.nav.tab("library") }, modifier = Modifier.fillMaxWidth())
                }
                VoiceStep.FAILED -> {
                    // FAILED shows the error as its main message, with a default text when error
                    // is null.
                    Text(state.error ?: "Не удалось создать голос", color = danger)
                    AccentButton("Начать заново", onClick = { vm.restart() }, modifier = Modifier.fillMaxWidth())
                }
            }
            // For every other step, an error is shown under the step's content. FAILED is excluded
            // so the same message does not appear twice.
            if (state.step != VoiceStep.FAILED) state.error?.let {
                Text(it, color = danger, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun StepsBar(step: VoiceStep) {
    // PHRASE_WAIT and PHRASE share index 2. CREATING, DONE and FAILED all fall into else and get
    // 3, so FAILED also fills all four segments.
    val currentIndex = when (step) {
        VoiceStep.FORM -> 0; VoiceStep.SOURCE -> 1; VoiceStep.PHRASE_WAIT, VoiceStep.PHRASE -> 2
        else -> 3
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top) {
        // Each label gets weight(1f), so the four segments split the row width equally whatever
        // their text length.
        listOf("Имя", "Образец", "Проверка", "Готово").forEachIndexed { i, label ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                // Every segment up to and including the current one is filled. For example, SOURCE
                // gives currentIndex = 1 and highlights "Имя" and "Образец".
                Box(Modifier.fillMaxWidth().height(4.dp).clip(RoundedCornerShape(2.dp))
                    .background(if (i <= currentIndex) accent else Sb.colors.border))
                // The label colour follows the same i <= currentIndex rule as the bar above it, so
                // bar and label always highlight together.
                Text(label, style = MaterialTheme.typography.labelSmall,
                    color = if (i <= currentIndex) Sb.colors.text else Sb.colors.textFaint,
                    modifier = Modifier.padding(top = 4.dp))
            }
        }
    }
}

/**
 * Shared by PHRASE_WAIT and CREATING: an indeterminate spinner above a centred, muted message,
 * with no controls.
 */
@Composable
private fun Waiting(text: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = accent)
        Spacer(Modifier.height(14.dp))
        Text(text, color = Sb.colors.textMuted, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}
