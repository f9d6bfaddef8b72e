package com.gardelix.app.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Stars
import androidx.compose.material.icons.rounded.Toll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.ContestRowOut
import com.gardelix.app.data.api.GameOut
import com.gardelix.app.data.api.HallOfFameOut
import com.gardelix.app.data.api.WheelSegmentOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.AuthorName
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.components.StatBox
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.components.formatDate
import com.gardelix.app.ui.components.formatTime
import com.gardelix.app.ui.components.parseInstant
import com.gardelix.app.ui.components.plural
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.accentDeep
import com.gardelix.app.ui.theme.gold
import com.gardelix.app.ui.theme.success
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Игра: колесо фортуны, слоты и конкурс «Трек дня». */
@Composable
fun GameScreen(vm: GameViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    val game by vm.game.collectAsStateWithLifecycle()
    val contest by vm.contest.collectAsStateWithLifecycle()
    // The last join answer, shown under the contest card.
    val joinMessage = remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("Игра")
        LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            when (val g = game) {
                Load.Loading -> item { LoadingState() }
                is Load.Error -> item { ErrorState(g.message, { vm.reload() }) }
                is Load.Ready -> {
                    item { BalanceCard(g.data) }
                    item { WheelCard(g.data, vm, app) }
                    item { SlotsCard(g.data, vm, app) }
                }
            }
            when (val c = contest) {
                Load.Loading -> {}
                is Load.Error -> item { ErrorState(c.message, { vm.reload() }) }
                is Load.Ready -> {
                    item { with(ContestItemContent(c.data, app, scope, vm, joinMessage)) { Content() } }
                    joinMessage.value?.let { msg -> item { Text(msg, color = success, style = MaterialTheme.typography.bodyMedium) } }
                    if (c.data.standings.isNotEmpty()) {
                        item { Title("Таблица дня") }
                        items(c.data.standings) { r ->
                            StandingRow(r) { r.track?.let { app.nav.track(it.id) } ?: app.nav.user(r.author.slug) }
                        }
                    }
                    if (c.data.hallOfFame.isNotEmpty()) {
                        item { Title("Зал славы") }
                        items(c.data.hallOfFame) { h -> HallOfFameRow(h) { h.trackId?.let(app.nav::track) } }
                    }
                }
            }
        }
    }
}

@Composable
private fun Title(text: String) =
    Text(text, style = MaterialTheme.typography.titleMedium, color = Sb.colors.text, modifier = Modifier.padding(top = 6.dp))

private fun reward(type: String?, amount: Int): String =
    if (type == "tokens") "$amount ${plural(amount, "токен", "токена", "токенов")}"
    else "$amount ${plural(amount, "балл", "балла", "баллов")}"

@Composable
private fun BalanceCard(g: GameOut) {
    SbCard(Modifier.fillMaxWidth()) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            StatBox(Icons.Rounded.Toll, formatCount(g.balance), "токенов", gold, Modifier.weight(1f))
            StatBox(Icons.Rounded.Stars, formatCount(g.bonusPoints), "баллов", accent, Modifier.weight(1f))
        }
        Text(
            "Сегодня можно выиграть ещё ${g.tokensLeftToday} из ${g.dailyTokenLimit} токенов",
            color = Sb.colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(top = 10.dp),
        )
    }
}

@Composable
private fun WheelCard(g: GameOut, vm: GameViewModel, app: AppDeps) {
    val scope = rememberCoroutineScope()
    val spinning = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<String?>(null) }
    val rotation = remember { Animatable(0f) }
    val wait = g.wheelAvailableAt
    SbCard(Modifier.fillMaxWidth()) {
        Text("Колесо фортуны", style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
        Text("Раз в сутки: токены или баллы", color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
        Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.TopCenter) {
            Wheel(g.wheelSegments, rotation.value, Modifier.padding(top = 14.dp).size(240.dp))
            // The pointer stands at 12 o'clock, where wheelSpin stops the won segment.
            Icon(Icons.Rounded.ArrowDropDown, null, Modifier.size(40.dp), tint = Sb.colors.text)
        }
        result.value?.let { Text(it, color = Sb.colors.text, modifier = Modifier.padding(bottom = 8.dp)) }
        AccentButton(
            if (wait == null) "Крутить" else "Следующая попытка в ${formatTime(wait)}",
            onClick = { scope.launch { wheelSpin(vm, spinning, result, g.wheelSegments, rotation, app) } },
            modifier = Modifier.fillMaxWidth(),
            enabled = wait == null,
            busy = spinning.value,
        )
    }
}

/** Колесо из [segments]; сегмент i занимает дугу от i·360/n по часовой стрелке от «3 часов». */
@Composable
private fun Wheel(segments: List<WheelSegmentOut>, angle: Float, modifier: Modifier) {
    val measurer = rememberTextMeasurer()
    val style = MaterialTheme.typography.labelMedium.copy(color = Color.White, fontWeight = FontWeight.Bold)
    val hub = Sb.colors.card
    val colors = listOf(accent, accentDeep, gold)
    Canvas(modifier.rotate(angle)) {
        val sweep = 360f / segments.size.coerceAtLeast(1)
        val r = size.minDimension / 2
        segments.forEachIndexed { i, s ->
            drawArc(colors[i % colors.size], startAngle = i * sweep, sweepAngle = sweep, useCenter = true)
            val mid = Math.toRadians(((i + 0.5f) * sweep).toDouble())
            val text = measurer.measure(reward(s.rewardType, s.rewardAmount), style)
            drawText(
                text,
                topLeft = Offset(
                    center.x + cos(mid).toFloat() * r * 0.62f - text.size.width / 2f,
                    center.y + sin(mid).toFloat() * r * 0.62f - text.size.height / 2f,
                ),
            )
        }
        drawCircle(hub, radius = r * 0.14f)
    }
}

@Composable
private fun SlotsCard(g: GameOut, vm: GameViewModel, app: AppDeps) {
    val scope = rememberCoroutineScope()
    val spinning = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf<String?>(null) }
    val reels = remember { mutableStateOf(g.slotSymbols.take(3)) }
    SbCard(Modifier.fillMaxWidth()) {
        Text("Слоты", style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
        Text(
            "Три одинаковых символа — выигрыш. Спин за ${g.slotCostPoints} баллов",
            color = Sb.colors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            reels.value.forEach { sym ->
                Box(
                    Modifier.weight(1f).height(72.dp).clip(RoundedCornerShape(14.dp)).background(Sb.colors.cardElevated),
                    contentAlignment = Alignment.Center,
                ) { Text(sym, style = MaterialTheme.typography.displaySmall, color = Sb.colors.text) }
            }
        }
        result.value?.let { Text(it, color = Sb.colors.text, modifier = Modifier.padding(bottom = 8.dp)) }
        AccentButton(
            "Крутить за ${g.slotCostPoints} баллов",
            onClick = { scope.launch { slotsSpin(scope, vm, spinning, result, g.slotSymbols, reels, app) } },
            modifier = Modifier.fillMaxWidth(),
            enabled = g.bonusPoints >= g.slotCostPoints,
            busy = spinning.value,
        )
        g.slotPrizes.forEach { p ->
            Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                Text(p.combination, color = Sb.colors.text, modifier = Modifier.weight(1f))
                Text(reward(p.rewardType, p.rewardAmount), color = Sb.colors.textMuted)
            }
        }
    }
}

/** Барабаны мелькают случайными символами, пока корутину не отменят. */
internal suspend fun spinReelsForever(symbols: List<String>, reels: MutableState<List<String>>) {
    while (true) {
        reels.value = reels.value.map { symbols.random() }
        delay(70)
    }
}

/** Участие в конкурсе: ответ сервера ложится в [joinMessage], отказ показывается тостом. */
internal suspend fun joinContest(model: GameViewModel, app: AppDeps, joinMessage: MutableState<String?>) {
    val (ok, msg) = model.join()
    if (ok) joinMessage.value = msg else app.toast(msg ?: "Не получилось")
}

@Composable
internal fun PrizeTile(place: Int, amount: Int, modifier: Modifier = Modifier) {
    Column(
        modifier.clip(RoundedCornerShape(14.dp)).background(Color.White.copy(alpha = 0.08f)).padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("$place место", color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
        Text("$amount", color = gold, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(plural(amount, "токен", "токена", "токенов"), color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall)
    }
}

/** Обратный отсчёт до розыгрыша [drawAt] (ISO), раз в секунду. */
@Composable
internal fun Countdown(drawAt: String) {
    val end = remember(drawAt) { parseInstant(drawAt)?.toInstant()?.toEpochMilli() ?: 0L }
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(end) {
        while (now < end) {
            delay(1000)
            now = System.currentTimeMillis()
        }
    }
    val left = (end - now).coerceAtLeast(0) / 1000
    Text(
        "До розыгрыша %02d:%02d:%02d".format(left / 3600, left / 60 % 60, left % 60),
        color = Color.White,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun StandingRow(r: ContestRowOut, onOpen: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (r.isMe) Sb.colors.accentSoft else Sb.colors.card)
            .clickable(onClick = onOpen)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("${r.place}", style = MaterialTheme.typography.titleMedium, color = if (r.place <= 3) gold else Sb.colors.textMuted)
        Avatar(r.author.avatar, r.author.name, 36.dp)
        Column(Modifier.weight(1f)) {
            AuthorName(r.author.name, r.author.isVerified, color = Sb.colors.text, style = MaterialTheme.typography.titleSmall)
            Text(r.title.ifBlank { r.track?.title.orEmpty() }, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            Text(
                "${r.likes} лайков · ${r.comments} комм. · ${r.listens} прослуш.",
                color = Sb.colors.textFaint,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text("${r.score}", style = MaterialTheme.typography.titleSmall, color = Sb.colors.text)
            if (r.prize > 0) Text("+${r.prize}", color = gold, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun HallOfFameRow(h: HallOfFameOut, onOpen: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Avatar(h.author.avatar, h.author.name, 32.dp)
        Column(Modifier.weight(1f)) {
            Text(h.title, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
            Text("${h.author.name} · ${formatDate(h.date).ifEmpty { h.date }}", color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
        }
        Text("+${h.prize}", color = gold, style = MaterialTheme.typography.labelMedium)
    }
}
