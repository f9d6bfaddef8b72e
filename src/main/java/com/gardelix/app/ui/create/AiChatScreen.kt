/*
 * Renders a guided chat screen driven by a view model. The view model exposes the chat lines and
 * three flags (typing, inputEnabled, creating), which are collected here. The only local state is
 * the draft text. Each line is drawn by its kind. Picks, the "done" action, restart and typed
 * messages go back to the view model, and the screen waits for new state. While typing is true, an
 * animated indicator is added as one extra list item after the lines. The list scrolls to keep the
 * newest item in view.
 */
package com.gardelix.app.ui.create

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/**
 * Each pair is (label shown on a chip, value). The label has an emoji prefix, and the value is the
 * label's plain text. The exception is the last entry, whose value is "custom".
 */
internal val PURPOSES = listOf(
    "🎂 День рождения" to "День рождения", "🥂 Юбилей" to "Юбилей",
    "💘 Признание" to "Признание", "💍 Свадьба" to "Свадьба",
    "😄 Шутка" to "Шутка", "💪 Мотивация" to "Мотивация",
    "😢 Прощание" to "Прощание", "👋 Извинение" to "Извинение",
    "🙂 Без повода" to "Без повода", "✍️ Свой вариант" to "custom",
)
/**
 * Has the same pair shape as PURPOSES: nine entries, with "custom" as the last value.
 */
internal val STYLES = listOf(
    "🎸 Поп" to "Поп", "🎤 Рэп / Хип-хоп" to "Рэп / Хип-хоп", "🤘 Рок" to "Рок",
    "🎹 Электронная" to "Электронная", "🎷 R&B" to "R&B", "🌿 Инди" to "Инди",
    "🇰🇷 К-поп" to "К-поп", "💃 Латино" to "Латино", "✍️ Свой вариант" to "custom",
)
/**
 * Has the same pair shape: eight entries, with "custom" as the last value.
 */
internal val MOODS = listOf(
    "😊 Весёлое" to "Весёлое", "😢 Грустное" to "Грустное", "⚡ Энергичное" to "Энергичное",
    "😌 Спокойное" to "Спокойное", "💔 Меланхоличное" to "Меланхоличное",
    "❤️ Романтичное" to "Романтичное", "😎 Уверенное" to "Уверенное", "✍️ Свой вариант" to "custom",
)
/**
 * Unlike the other lists, there is no "custom" entry, and the values are short codes rather than
 * the label text. The third value is empty.
 */
internal val VOCALS = listOf("👨 Мужской" to "male", "👩 Женский" to "female", "🎤 Неважно" to "")

/**
 * Destructures each pair and passes its first element and then its second to Chip. The list order
 * is kept. An empty list gives an empty list.
 */
internal fun chips(list: List<Pair<String, String>>) = list.map { (l, v) -> Chip(l, v) }

@Composable
fun AiChatScreen(vm: AiChatViewModel = hiltViewModel()) {
    // Both app and scope are used only by ResultCard, which gets them so it can act on a finished
    // result.
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes when it returns.
    val lines by vm.lines.collectAsStateWithLifecycle()
    val typing by vm.typing.collectAsStateWithLifecycle()
    val inputEnabled by vm.inputEnabled.collectAsStateWithLifecycle()
    val creating by vm.creating.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // The draft uses plain remember, so it survives recomposition but not a configuration change.
    var text by remember { mutableStateOf("") }

    // Автоскролл к новому сообщению / индикатору печати
    LaunchedEffect(lines.size, typing) {
        // Trace: with 4 lines and typing true, the target is 3 + 1 = 4, which is the TypingBubble
        // item. With typing false, the target is 3, the last line. The effect is keyed on size and
        // typing, so a line changed in place does not trigger a scroll.
        if (lines.isNotEmpty()) listState.animateScrollToItem(lines.lastIndex + if (typing) 1 else 0)
    }

    // imePadding lifts the whole column, so the input row stays above the soft keyboard.
    Column(Modifier.fillMaxSize().imePadding()) {
        // clip comes before clickable so the restart ripple stays inside the circle.
        ScreenTopBar("ИИ-чат", actions = {
            Text("Заново",
                color = accent, style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clip(CircleShape)
                    .clickable { vm.restart() }
                    .padding(horizontal = 14.dp, vertical = 8.dp))
        })

        // weight(1f) gives the list whatever height is left after the top bar and the input row.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // No key is supplied, so items are tracked by position. The index is unused.
            itemsIndexed(lines) { _, line ->
                when (line) {
                    is ChatLine.Bot -> BotBubble(line.text, line.thinking)
                    is ChatLine.User -> UserBubble(line.text)
                    is ChatLine.Options -> Row {
                        IconTile(Icons.Rounded.SmartToy, size = 32.dp)
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.weight(1f)) {
                            // The line itself is passed to pickOption so the view model can tell
                            // which options block a pick came from. While creating is true, picks
                            // are disabled.
                            ChoiceBlock(
                                options = line.chips,
                                enabled = !creating,
                                onPick = { vm.pickOption(line, it) },
                            )
                            // Only multi-select blocks get the explicit finish button, which calls
                            // finishMulti with the same line.
                            if (line.multi) {
                                TextButton(onClick = { vm.finishMulti(line) },
                                    enabled = !creating,
                                ) { Text("Готово →") }
                            }
                        }
                    }
                    is ChatLine.Choice -> Row {
                        // The spacer and the column both have weight 1, so the choice block sits
                        // in the right half of the row.
                        Spacer(Modifier.weight(1f))
                        Column(Modifier.weight(1f)) {
                            // Unlike ChoiceBlock, this block is given the current selection, so a
                            // made choice can be shown.
                            CyberChoiceBlock(
                                options = line.chips,
                                enabled = !creating,
                                selected = line.selected,
                                onPick = { vm.pickCyberChoice(line, it) },
                            )
                        }
                    }
                    is ChatLine.Result -> Row {
                        IconTile(Icons.Rounded.SmartToy, size = 32.dp)
                        Spacer(Modifier.width(8.dp))
                        // The scope comes from rememberCoroutineScope, so coroutines launched
                        // through it are cancelled when this screen leaves composition.
                        ResultCard(line.result, app, scope)
                    }
                    is ChatLine.Failed -> Text(line.text,
                        color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(start = 40.dp))
                }
            }
            // This item is added after every line, at index lines.size, which is the scroll target
            // computed above when typing is true.
            if (typing) item { TypingBubble() }
        }

        // Поле ввода и кнопка отправки
        Row(
            Modifier.fillMaxWidth().background(Sb.colors.surface).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When input is disabled, the field is dimmed to half opacity rather than hidden.
            Box(Modifier.weight(1f).clip(RoundedCornerShape(22.dp)).background(Sb.colors.card)
                .border(1.dp, Sb.colors.border, RoundedCornerShape(22.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .alpha(if (inputEnabled) 1f else 0.5f)
            ) {
                // The placeholder shares the Box with the text field and draws beneath it, but
                // only while the draft is empty.
                if (text.isEmpty()) {
                    Text(
                        if (inputEnabled) "Напишите ответ…" else "Выберите вариант выше",
                        color = Sb.colors.textFaint, style = MaterialTheme.typography.bodyMedium,
                    )
                }
                BasicTextField(
                    value = text,
                    onValueChange = { text = it.take(1000) },
                    enabled = inputEnabled,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = Sb.colors.text),
                    cursorBrush = SolidColor(accent),
                    modifier = Modifier.fillMaxWidth(),
                    maxLines = 5,
                )
            }
            Spacer(Modifier.width(8.dp))
            // Sending needs input to be enabled and non-blank text, so a draft of only spaces
            // cannot be sent. The text is passed untrimmed, and then the draft is cleared.
            Box(
                Modifier.size(46.dp).clip(CircleShape)
                    .background(if (inputEnabled && text.isNotBlank()) accent else Sb.colors.cardElevated)
                    .clickable(enabled = inputEnabled && text.isNotBlank()) { vm.send(text); text = "" },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Rounded.Send, contentDescription = "Отправить",
                    tint = Color.White, modifier = Modifier.size(20.dp))
            }
        }
    }
}

@Composable
private fun TypingBubble() {
    // A single infinite transition drives all three dot animations.
    val transition = rememberInfiniteTransition(label = "typing")
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconTile(Icons.Rounded.SmartToy, size = 32.dp)
        Spacer(Modifier.width(8.dp))
        Row(Modifier.clip(RoundedCornerShape(18.dp)).background(Sb.colors.card)
            .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top) {
            // Each dot fades between 0.25 and 1 over 500 ms and reverses. The start delays are 0,
            // 160 and 320 ms, which makes the dots pulse in sequence.
            repeat(3) { i ->
                val alpha by transition.animateFloat(
                    0.25f, 1f,
                    infiniteRepeatable(tween(500, delayMillis = i * 160), RepeatMode.Reverse),
                    label = "dot$i")
                // alpha is applied before clip and background, so it affects the drawn dot.
                Box(Modifier.size(8.dp).alpha(alpha)
                    .clip(CircleShape).background(accent))
            }
        }
        Spacer(Modifier.width(8.dp))
        // The caption sits outside the bubble, to the right of the dots.
        Text("пишу текст…", color = Sb.colors.textFaint,
            style = MaterialTheme.typography.labelSmall)
    }
}
