/*
 * Records a voice sample from the microphone with one tap on a card-like row and hands the
 * finished file to a callback. The `recording` and `seconds` state drive everything: the stopwatch
 * effect, the icon, both texts and the pulsing dot. A tap either starts recording, after checking
 * RECORD_AUDIO and requesting it through an activity-result launcher if missing, or stops it. On
 * stop, the file returned by the recorder is checked for existence and minimum length before
 * onRecorded gets a PickedFile and the counted seconds. A dispose effect stops the recorder if the
 * composable leaves while recording.
 */
package com.gardelix.app.ui.components

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.gardelix.app.data.PickedFile
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.danger
import kotlinx.coroutines.delay

/**
 * Запись голосовой пробы в одно нажатие.
 *
 * Как устроено:
 *  - [AudioRecorder] пишет звук в файл.
 *  - Кнопка «Записать с микрофона» запрашивает разрешение RECORD_AUDIO при
 *    первом нажатии, показывает пульс и секундомер во время записи.
 *  - По «стоп» готовый файл отдаётся в onRecorded как [PickedFile] вместе с длительностью.
 */
@Composable
fun RecordButton(
    minSeconds: Int = 1,
    modifier: Modifier = Modifier,
    onRecorded: (PickedFile, Int) -> Unit,
) {
    val app = LocalApp.current
    val context = LocalContext.current
    // One recorder instance survives recompositions, so stop reaches the same object that start
    // used.
    val recorder = remember { AudioRecorder(context) }
    var recording by remember { mutableStateOf(false) }
    var seconds by remember { mutableIntStateOf(0) }

    // seconds is reset before recording flips to true, so the stopwatch starts from zero.
    // recording only becomes true if recorder.start does not throw; on failure the button stays
    // idle and a toast is shown.
    fun start() {
        try {
            recorder.start()
            seconds = 0
            recording = true
        } catch (t: Throwable) {
            app.toast("Не удалось включить микрофон")
        }
    }

    // The callback runs after the system permission dialog closes. Granting starts recording
    // immediately, while a denial only shows a toast.
    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) start() else app.toast(
            "Без доступа к микрофону запись не получится — разрешите его в настройках телефона",
        )
    }

    // Секундомер тикает, пока идёт запись.
    LaunchedEffect(recording) {
        // The effect is keyed on recording, so flipping it to false cancels this coroutine inside
        // delay. seconds therefore counts only whole elapsed seconds: stopping after 0.9 s leaves
        // 0, which minSeconds = 1 rejects, and stopping after 2.5 s gives 2.
        while (recording) {
            delay(1000)
            seconds++
        }
    }

    // Если кнопка ушла с экрана во время записи — останавливаем рекордер.
    DisposableEffect(Unit) {
        // recording is read at disposal time, so the latest value decides. The file returned by
        // stop is dropped here and never reaches onRecorded.
        onDispose { if (recording) recorder.stop() }
    }

    val pulseTransition = rememberInfiniteTransition(label = "rec")
    // The dot's alpha swings between 0.4 and 1, taking 600 ms each way.
    val pulse by pulseTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(600), RepeatMode.Reverse),
        label = "p",
    )

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Sb.colors.cardElevated)
            .clickable {
                if (recording) {
                    // Clearing recording first cancels the stopwatch, so the seconds checked and
                    // passed below are final.
                    recording = false
                    val file = recorder.stop()
                    // A null or missing file ends the tap with a toast and no callback.
                    if (file == null || !file.exists()) {
                        app.toast("Запись не сохранилась — попробуйте ещё раз")
                    } else if (seconds < minSeconds) {
                        // Слишком короткая проба — дальше не отдаём.
                        app.toast("Запись должна быть не короче $minSeconds сек. Попробуйте снова")
                    } else {
                        // The MIME type is always "audio/mp4", the Uri is a file Uri built from
                        // the path, and the size comes from file.length() at this moment.
                        onRecorded(
                            PickedFile(Uri.fromFile(file), file.name, "audio/mp4", file.length()),
                            seconds,
                        )
                    }
                } else {
                    // The permission is checked on every start tap, because it can be revoked
                    // between taps.
                    val granted = ContextCompat.checkSelfPermission(
                        context, Manifest.permission.RECORD_AUDIO,
                    ) == PackageManager.PERMISSION_GRANTED
                    if (granted) start() else permission.launch(Manifest.permission.RECORD_AUDIO)
                }
            }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(if (recording) danger else accent),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                if (recording) Icons.Rounded.Stop else Icons.Rounded.Mic,
                contentDescription = if (recording) "Стоп" else "Записать",
                tint = Color.White,
            )
        }
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the texts all remaining width, which pushes the pulse dot to the right
        // edge.
        Column(Modifier.weight(1f)) {
            Text(
                text = if (recording) "Идёт запись — нажмите, чтобы остановить" else "Записать с микрофона",
                style = MaterialTheme.typography.titleSmall,
                color = Sb.colors.text,
            )
            // During recording, the second line shows the stopwatch converted to Double for
            // formatDuration. When idle, it shows a recording hint instead.
            Text(
                text = if (recording) formatDuration(seconds.toDouble())
                       else "Лучше в тишине, телефон — у лица",
                style = MaterialTheme.typography.bodySmall,
                color = Sb.colors.textMuted,
            )
        }
        if (recording) Box(
            modifier = Modifier
                .size(12.dp)
                .alpha(pulse)
                .clip(CircleShape)
                .background(danger),
        )
    }
}
