/*
 * Renders the track-creation screen as a two-column grid of mode tiles. Each tile shows a token
 * price looked up from the loaded config, or "free" when it has none. Logged-out users get only an
 * empty state with a login action. Tapping a priced tile first has to pass tokenCheck; the app
 * then switches to the workspace tab and sends a workspace command picked by the mode's key.
 * CREATE_MODES gives the tiles in display order, and each mode's priceKey links it to an entry in
 * the config prices.
 */
package com.gardelix.app.ui.create

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.AutoFixHigh
import androidx.compose.material.icons.rounded.CallSplit
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Piano
import androidx.compose.material.icons.rounded.RecordVoiceOver
import androidx.compose.material.icons.rounded.RocketLaunch
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.Waves
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.gold

@Composable
fun CreateScreen(vm: CreateViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // config is collected with lifecycle awareness, so collection pauses while the screen is not
    // at least started.
    val config by vm.config.collectAsStateWithLifecycle()
    // The State object is kept as well as the delegated value because CreateHeader takes the State
    // itself, while the balance line below reads the delegated me.
    val meState = app.auth.me.collectAsStateWithLifecycle()
    val me by meState
    // When dataOrNull yields null, orEmpty turns the missing prices into an empty collection, so
    // lookups below still have a receiver.
    val prices = config.dataOrNull?.prices.orEmpty()

    // The early return means a logged-out user sees no grid, prices or mode tiles at all.
    if (!app.isLoggedIn) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            EmptyState(Icons.Rounded.AutoFixHigh, "Мастерская треков", "Войдите, чтобы создавать песни, каверы и звуки с нейросетью",
                actionLabel = "Войти") { app.nav.login() }
        }
        return
    }

    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize().statusBarsPadding(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // maxLineSpan makes the header take both columns instead of one grid cell.
        item(span = { GridItemSpan(maxLineSpan) }) { CreateHeader(app, meState) }
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(Modifier.padding(top = 8.dp, bottom = 4.dp)) {
                Text("✦  Создать трек", color = accent, style = MaterialTheme.typography.labelMedium)
                Text("Что хочешь сделать?", color = Sb.colors.text, style = MaterialTheme.typography.headlineSmall)
                // The balance line appears only once me is non-null, so it is absent while the
                // user profile has not arrived.
                me?.let {
                    Spacer(Modifier.height(4.dp))
                    Text("На балансе: ${it.balanceText} токенов", color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        // Mode keys serve as stable item keys; they are distinct in CREATE_MODES, which the grid
        // requires.
        items(CREATE_MODES, key = { it.key }) { mode ->
            val price = if (mode.priceKey != null) prices.priceInt(mode.priceKey) else null
            ModeTile(mode, price) {
                if (mode.priceKey != null) {
                    // A false tokenCheck returns from the click lambda before the tab switch, so
                    // nothing in the workspace changes.
                    if (!tokenCheck(app, price)) return@ModeTile
                }
                // The tab is switched first and the command sent afterwards.
                app.nav.tab(TabRoutes.WORKSPACE)
                // There is no else branch, so a key with no case here only switches the tab. For
                // example, "ai" is priced under the "custom" key and then sends
                // SetMagicMode(CHAT_AI), while "simple" sends a tab Switch to MAGIC rather than a
                // mode.
                when (mode.key) {
                    "simple" -> app.workspace.command(WorkspaceCommand.Switch(WorkspaceTab.MAGIC))
                    "custom" -> app.workspace.command(WorkspaceCommand.SetMagicMode(MagicMode.CUSTOM))
                    "ai" -> app.workspace.command(WorkspaceCommand.SetMagicMode(MagicMode.CHAT_AI))
                    "cover" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.COVER))
                    "extend" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.EXTEND))
                    "add_vocals" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.ADD_VOCALS))
                    "add_instrumental" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.ADD_INSTRUMENTAL))
                    "voice" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.VOICE))
                    "sound" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.SOUND))
                    "split" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.SPLIT))
                    "convert" -> app.workspace.command(WorkspaceCommand.OpenTool(StudioTool.CONVERT))
                }
            }
        }
        // This full-width footer is placed after all mode tiles, so it always closes the grid.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column(Modifier.padding(top = 8.dp)) {
                Text("Как это работает", color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.height(8.dp))
                InfoCard("1) Опишите свой замысел — вручную или через ИИ", Icons.Rounded.AutoAwesome)
                Spacer(Modifier.height(10.dp))
                InfoCard("2) Создайте трек — сервис отправит задачу в Melodix", Icons.Rounded.MusicNote)
                Spacer(Modifier.height(10.dp))
                InfoCard("3) Получите готовый трек 15–30 минут — он появится в разделе «Мои треки», а повторное использование этой задачи обойдётся бесплатно", Icons.Rounded.Inventory2)
            }
        }
    }
}

@Composable
private fun ModeTile(mode: CreateMode, price: Int?, onClick: () -> Unit) {
    // The fixed 172dp height keeps tiles in the same row equal, since the description length
    // varies. Clip comes before background so the fill is drawn rounded. Clickable comes before
    // padding so the padded area is also part of the touch target.
    Column(
        Modifier
            .fillMaxWidth()
            .height(172.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Sb.colors.card)
            .border(1.dp, Sb.colors.border, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconTile(mode.icon)
            // The weighted spacer pushes the price label to the tile's right edge.
            Spacer(Modifier.weight(1f))
            // A price of 30 renders as "30 ток." in gold; a null price renders "бесплатно" in
            // accent.
            Text(
                if (price != null) "$price ток." else "бесплатно",
                color = if (price != null) gold else accent,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Spacer(Modifier.height(12.dp))
        Text(mode.title, color = Sb.colors.text, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        // maxLines = 3 caps the description so the text cannot overflow the fixed tile height.
        Text(mode.text, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall, maxLines = 3)
    }
}

/**
 * The arguments are key, title, text, icon and priceKey. Keys must match the branches of the when
 * in CreateScreen. Price keys need not equal mode keys: "ai" shares "custom", and "split" uses
 * "split_vocal".
 */
val CREATE_MODES = listOf(
    CreateMode("simple", "Обычный", "Опишите идею — ИИ сделает всё остальное", Icons.Rounded.RocketLaunch, "simple"),
    CreateMode("custom", "Расширенный", "Свой текст, стиль, голос и тонкие настройки", Icons.Rounded.Tune, "custom"),
    CreateMode("ai", "ИИ-чат", "Создайте песню в диалоге: ИИ спросит повод, стиль и напишет текст", Icons.Rounded.SmartToy, "custom"),
    CreateMode("cover", "Кавер", "Ваше аудио в новом стиле или с другим вокалом", Icons.Rounded.ContentCopy, "cover"),
    CreateMode("extend", "Продлить трек", "Продолжение трека с нужного момента", Icons.AutoMirrored.Rounded.ArrowForward, "extend"),
    CreateMode("add_vocals", "Добавить вокал", "Вокал поверх вашей музыки", Icons.Rounded.Mic, "add_vocals"),
    CreateMode("add_instrumental", "Добавить музыку", "Аранжировка под ваш вокал", Icons.Rounded.Piano, "add_instrumental"),
    CreateMode("voice", "Свой голос", "Запишите образец — и пойте любые песни своим голосом", Icons.Rounded.RecordVoiceOver, null),
    CreateMode("sound", "Звуки и лупы", "Короткие звуки, биты и зацикленные фрагменты", Icons.Rounded.Waves, "sound"),
    CreateMode("split", "Разделить", "Голос и музыка — отдельными дорожками", Icons.Rounded.CallSplit, "split_vocal"),
    CreateMode("convert", "В WAV", "Трек в студийном качестве без сжатия", Icons.Rounded.GraphicEq, "convert"),
)
