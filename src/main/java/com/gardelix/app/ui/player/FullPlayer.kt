/*
 * Shows the full-screen player for the track the shared player is on. Playback state comes from
 * app.player and the like and repost marks from app.actions, both collected as Compose state. The
 * view model is asked to load lyrics each time the track id changes, and it exposes them as
 * karaoke and loading flows. The middle area switches between cover, lyrics and queue. For timed
 * lyrics, karaokeLines groups the words into lines and KaraokeLyrics colours them against the
 * playback position in seconds. Every button calls into app.player, app.actions or app.nav, so the
 * screen keeps no playback state of its own.
 */
package com.gardelix.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.PlaylistAdd
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.KaraokeOut
import com.gardelix.app.data.api.KaraokeWord
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.AppDialog
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.AuthorName
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.TrackMenu
import com.gardelix.app.ui.components.TrackMenuIcon
import com.gardelix.app.ui.components.TrackRow
import com.gardelix.app.ui.components.formatDuration
import com.gardelix.app.ui.components.rememberCoverColor
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.GardelixTheme
import com.gardelix.app.ui.theme.ThemeMode
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.like
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Полноэкранный плеер: обложка, текст (караоке) или очередь, перемотка и управление. It is dark in
 * both themes, as its title, icons and karaoke words are drawn light.
 */
@Composable
fun FullPlayer(onClose: () -> Unit, vm: FullPlayerViewModel = hiltViewModel()) {
    GardelixTheme(ThemeMode.DARK) { DarkFullPlayer(onClose, vm) }
}

@Composable
private fun DarkFullPlayer(onClose: () -> Unit, vm: FullPlayerViewModel) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    val state by app.player.state.collectAsStateWithLifecycle()
    val marks by app.actions.marks.collectAsStateWithLifecycle()
    // With no current track the function returns before emitting anything, so the screen stays
    // empty until the player state holds a track again.
    val playing = state.track ?: return
    // Like and repost follow the shared marks, as everywhere else.
    val track = remember(playing, marks) { app.actions.withMarks(playing) }
    // rememberSaveable keeps the chosen panel across configuration changes, while the menu flag
    // uses plain remember and starts closed again after one.
    var panel by rememberSaveable { mutableStateOf(Panel.COVER) }
    var menu by remember { mutableStateOf(false) }
    val color by rememberCoverColor(track.cover)
    // Keyed on the id, so lyrics load once per track and again when the player moves on. A like or
    // repost builds a new track object with the same id, so it does not reload them.
    LaunchedEffect(track.id) { vm.load(track.id) }

    // Insets are padded after the background, so the gradient runs under the status and navigation
    // bars while the content keeps clear of them.
    Column(
        Modifier
            .fillMaxSize()
            // The cover's colour is toned down, so the accent of the word being sung stands out.
            .background(
                Brush.verticalGradient(listOf(color.copy(alpha = 0.45f).compositeOver(Sb.colors.background), Sb.colors.background)),
            )
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.Rounded.KeyboardArrowDown, "Свернуть", tint = Color.White) }
            // weight(1f) gives the three tabs the width left between the close button and the
            // menu, and they are centred in it.
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Center) {
                PanelTab("Обложка", panel == Panel.COVER) { panel = Panel.COVER }
                PanelTab("Текст", panel == Panel.LYRICS) { panel = Panel.LYRICS }
                PanelTab("Очередь", panel == Panel.QUEUE) { panel = Panel.QUEUE }
            }
            Box {
                IconButton(onClick = { menu = true }) { TrackMenuIcon() }
                TrackMenu(track, menu) { menu = false }
            }
        }
        // weight(1f) lets the panel take all the height the fixed controls below leave, so those
        // controls stay at the bottom whatever panel is shown.
        Box(Modifier.weight(1f).fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
            when (panel) {
                Panel.COVER -> Cover(track.cover, Modifier.fillMaxWidth().aspectRatio(1f), 20.dp)
                // The position is divided by 1000 to turn milliseconds into seconds, the unit the
                // karaoke word times are compared in; the time labels below get the same value.
                Panel.LYRICS -> LyricsPanel(vm, track.id, state.position / 1000.0, app, scope)
                Panel.QUEUE -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keys join index and id because one track can sit in the queue twice and
                    // LazyColumn needs unique keys. Track 17 at places 0 and 3 gives "0-17" and
                    // "3-17".
                    itemsIndexed(state.queue, key = { i, t -> "$i-${t.id}" }) { _, t -> TrackRow(t, state.queue) }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(
                    track.title, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleLarge,
                )
                // Opening the author closes the player, so the page is not hidden under it.
                Box(Modifier.clickable { onClose(); app.nav.user(track.author.slug) }) {
                    AuthorName(track.author.name, track.author.isVerified)
                }
            }
            // The toggle runs only through app.requireLogin. The heart reads track.isLiked, which
            // comes from the shared marks merged in above.
            IconButton(onClick = { app.requireLogin { app.actions.toggleLike(track) } }) {
                Icon(
                    if (track.isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    "Лайк",
                    tint = if (track.isLiked) like else Color.White,
                )
            }
        }
        // Progress is passed as a lambda, so the bar reads state.progress when it draws. The empty
        // drawStopIndicator leaves no dot at the end of the track.
        LinearProgressIndicator(
            progress = { state.progress },
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            color = accent,
            trackColor = Sb.colors.border,
            drawStopIndicator = {},
        )
        Row {
            Text(formatDuration(state.position / 1000.0), color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.weight(1f))
            Text(formatDuration(state.duration / 1000.0), color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
        }
        Row(
            Modifier.fillMaxWidth().padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = { app.requireLogin { app.actions.toggleRepost(track) } }) {
                Icon(Icons.Rounded.Repeat, "Репост", tint = if (track.isReposted) accent else Color.White)
            }
            // A clipped Box gives the 68dp accent circle. A tap always calls app.player.toggle,
            // and the icon and its label follow state.isPlaying.
            Box(
                Modifier.size(68.dp).clip(CircleShape).background(accent).clickable { app.player.toggle() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
                    if (state.isPlaying) "Пауза" else "Играть",
                    Modifier.size(38.dp),
                    Color.White,
                )
            }
            // enabled follows hasNext. The tint is dimmed by hand to match, because an explicit
            // tint overrides the content colour the disabled button would otherwise fade.
            IconButton(onClick = { app.player.next() }, enabled = state.hasNext) {
                Icon(
                    Icons.Rounded.SkipNext, "Следующий", Modifier.size(34.dp),
                    if (state.hasNext) Color.White else Sb.colors.textFaint,
                )
            }
            // Adding to a playlist opens a shared app dialog for this track, behind the same login
            // gate as like and repost.
            IconButton(onClick = { app.requireLogin { app.showDialog(AppDialog.AddToPlaylist(track)) } }) {
                Icon(Icons.AutoMirrored.Rounded.PlaylistAdd, "В плейлист", tint = Color.White)
            }
        }
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Pill-shaped text tab: the selected one gets a 16% white fill and white text, the others muted
 * text on no fill.
 */
@Composable
private fun PanelTab(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) Color.White.copy(alpha = 0.16f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = if (selected) Color.White else Sb.colors.textMuted,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Текст трека: с таймингом — караоке по словам; без него — простой текст и, если можно,
 * кнопка купить тайминг за [KaraokeOut.price] токенов.
 */
@Composable
private fun LyricsPanel(vm: FullPlayerViewModel, trackId: Int, position: Double, app: AppDeps, scope: CoroutineScope) {
    val karaoke by vm.karaoke.collectAsStateWithLifecycle()
    val loading by vm.loading.collectAsStateWithLifecycle()
    // Copying the delegated value into a local lets the when branches smart-cast it to non-null.
    val k = karaoke
    when {
        k == null -> Text("Текста пока нет", color = Sb.colors.textMuted)
        // Timed words take precedence over plain lyrics. Lines are rebuilt from k.words each time
        // this recomposes, and a new position causes that.
        k.words.isNotEmpty() -> KaraokeLyrics(karaokeLines(k.words), position)
        else -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (k.canFetch) {
                // The fetch runs in the caller's scope behind the login gate, and only a non-null
                // result of vm.fetch is shown with app.toast. The button is disabled while loading
                // is true, so a fetch is not started twice from here.
                AccentButton(
                    text = "Караоке-тайминг · ${k.price} токенов",
                    onClick = { app.requireLogin { scope.launch { vm.fetch(trackId)?.let(app::toast) } } },
                    enabled = !loading,
                )
                Spacer(Modifier.height(16.dp))
            }
            // Blank lyrics fall back to the same placeholder as having no karaoke data at all.
            Text(k.lyrics.ifBlank { "Текста пока нет" }, color = Color.White, textAlign = TextAlign.Center)
        }
    }
}

/** Строки караоке; текущая строка прокручивается в центр, спетые слова подсвечены. */
@Composable
private fun KaraokeLyrics(lines: List<KaraokeLine>, position: Double) {
    // The current line is the last one that has started; before the first word it is -1.
    val current = lines.indexOfLast { it.words.first().start <= position }
    val list = rememberLazyListState()
    // Scrolls so the line before the current one sits at the top, keeping one earlier line in
    // view: current 5 puts item 4 first. For 0 or -1 the list stays put. The effect is keyed on
    // current, so it runs once per line change, not on every position update.
    LaunchedEffect(current) { if (current > 0) list.animateScrollToItem(current - 1) }
    LazyColumn(Modifier.fillMaxSize(), state = list, horizontalAlignment = Alignment.CenterHorizontally) {
        itemsIndexed(lines) { i, line ->
            Text(
                buildAnnotatedString {
                    line.words.forEach { w ->
                        val sung = w.start <= position
                        // Three tones: sung words of the current line in accent, sung words of
                        // other lines white, unsung words muted. At 12.0 s, with current-line
                        // words starting at 11.5 and 12.4, the first is accent and the second
                        // muted.
                        withStyle(SpanStyle(color = if (sung && i == current) accent else if (sung) Color.White else Sb.colors.textMuted)) {
                            append(w.text)
                        }
                        append(' ')
                    }
                },
                modifier = Modifier.padding(top = if (line.gap) 24.dp else 6.dp),
                textAlign = TextAlign.Center,
                style = if (i == current) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
            )
        }
    }
}

/**
 * Splits timed words into lines: a pause of [LINE_PAUSE] seconds or [LINE_WORDS] words end a
 * line, and a line that follows a pause of [GAP_PAUSE] seconds or more is marked as a gap.
 */
internal fun karaokeLines(words: List<KaraokeWord>): List<KaraokeLine> {
    val lines = mutableListOf<KaraokeLine>()
    var current = mutableListOf<KaraokeWord>()
    var gap = false
    // Example: words spanning 0.0–0.4, 0.5–0.9, 1.6–2.0 and 5.5–5.9 give three lines. The 0.7 s
    // pause breaks after the second word with no gap, and the 3.5 s pause breaks again with gap
    // set.
    words.forEachIndexed { i, w ->
        val pause = if (i == 0) 0.0 else w.start - words[i - 1].end
        // The isNotEmpty test stops the first word from closing an empty line. Overlapping words
        // give a negative pause and never break. The count is checked before the word is added, so
        // a line holds at most LINE_WORDS words and the eighth word in a row starts a new line.
        if (current.isNotEmpty() && (pause >= LINE_PAUSE || current.size >= LINE_WORDS)) {
            lines += KaraokeLine(gap, current)
            current = mutableListOf()
            // gap is set only after the finished line is stored, so it marks the line that starts
            // with this word, and the first line is never a gap. A break caused by the word count
            // still sets gap from the pause.
            gap = pause >= GAP_PAUSE
        }
        current += w
    }
    // Flushes the open line. Empty input gives an empty list, and every line holds at least one
    // word, which KaraokeLyrics relies on when it calls words.first().
    if (current.isNotEmpty()) lines += KaraokeLine(gap, current)
    return lines
}

/**
 * Both pauses are in seconds, the unit of the word start and end times.
 */
private const val LINE_PAUSE = 0.6
private const val LINE_WORDS = 7
private const val GAP_PAUSE = 3.0
