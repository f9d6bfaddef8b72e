/*
 * Provides the chat pieces of the AI creation flow. Bot bubbles sit on the left with an avatar,
 * the user's answers sit on the right in the accent colour, and chip groups offer answers. All
 * chips draw through the private ChipView. ChoiceBlock never marks a chip as selected, while
 * CyberChoiceBlock locks after one pick. ResultCard works with AiChatViewModel: its creating flow
 * drives the busy state, createTrack starts a generation, and toCustom hands the draft to the
 * custom form before navigation.
 */
package com.gardelix.app.ui.create

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.components.OutlineButton
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A bot reply with its avatar; thinking adds a spinner. */
@Composable
fun BotBubble(text: String, thinking: Boolean = false) {
    Row(verticalAlignment = Alignment.Top) {
        IconTile(Icons.Rounded.SmartToy, size = 32.dp)
        Spacer(Modifier.width(8.dp))
        // The bubble is capped at 300dp so long replies wrap. The clip comes before the background
        // so the card gets rounded corners, and the padding comes last so it falls inside the
        // coloured area.
        Row(
            Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(18.dp)).background(Sb.colors.card)
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium)
            // The spinner sits in the same bubble, after the text, so a thinking reply keeps its
            // text visible.
            if (thinking) {
                Spacer(Modifier.width(8.dp))
                CircularProgressIndicator(Modifier.size(14.dp), color = accent, strokeWidth = 2.dp)
            }
        }
    }
}

/** The user's answer, on the right. */
@Composable
fun UserBubble(text: String) {
    // The full-width row with End arrangement pushes the bubble to the right edge. The text itself
    // wraps at 300dp.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
        Text(text, color = Color.White, style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.widthIn(max = 300.dp).clip(RoundedCornerShape(18.dp)).background(accent)
                .padding(horizontal = 14.dp, vertical = 10.dp))
    }
}

/** Chips to pick from under a bot reply. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChoiceBlock(options: List<Chip>, enabled: Boolean, onPick: (Chip) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // selected is always false here, so these chips only report taps; the enabled flag applies
        // to all of them at once.
        options.forEach { c -> ChipView(c.label, selected = false, enabled = enabled) { onPick(c) } }
    }
}

/** Chips on the user's side; once one is selected the others fade and none can be picked. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CyberChoiceBlock(options: List<Chip>, enabled: Boolean, selected: String?, onPick: (Chip) -> Unit) {
    FlowRow(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.End),
        verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Chips are matched on value; the label is only displayed. For example, with selected =
        // "rock" the chip whose value is rock is highlighted at full opacity, the others drop to
        // 0.4, and every chip is disabled. With selected = null, all chips are at full opacity and
        // follow enabled.
        options.forEach { c ->
            ChipView(c.label, selected = c.value == selected, enabled = enabled && selected == null,
                modifier = Modifier.alpha(if (selected == null || c.value == selected) 1f else 0.4f)) { onPick(c) }
        }
    }
}

@Composable
private fun ChipView(label: String, selected: Boolean, enabled: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The clip comes before the background so the fill is rounded, and the border uses the same
    // shape. clickable comes before padding so the whole padded chip is the tap target; a disabled
    // chip is still drawn but ignores taps.
    Text(label, color = if (selected) Color.White else Sb.colors.text, style = MaterialTheme.typography.labelLarge,
        modifier = modifier.clip(RoundedCornerShape(16.dp))
            .background(if (selected) accent else Sb.colors.card)
            .border(1.dp, if (selected) accent else Sb.colors.border, RoundedCornerShape(16.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp))
}

/**
 * The written lyrics with what to do next: create the track at once, or carry lyrics and style
 * over to the advanced form (a fresh create/custom screen picks up the draft).
 */
@Composable
fun ResultCard(result: String, app: AppDeps, scope: CoroutineScope, vm: AiChatViewModel = hiltViewModel()) {
    // While a create request runs, creating is true and the button shows its busy state.
    val creating by vm.creating.collectAsStateWithLifecycle()
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp)).background(Sb.colors.card)
            .border(1.dp, Sb.colors.border, RoundedCornerShape(18.dp)).padding(14.dp),
    ) {
        Text(result, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(12.dp))
        AccentButton("Создать трек", busy = creating, onClick = {
            scope.launch {
                // createTrack returns null on success or an error message otherwise. Success shows
                // a toast and switches to the library tab; an error is shown as a toast and the
                // card stays on screen.
                val error = vm.createTrack()
                if (error == null) {
                    app.toast("Генерация запущена — трек появится в медиатеке через 1–3 минуты")
                    app.nav.tab("library")
                } else {
                    app.toast(error)
                }
            }
        }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(8.dp))
        // toCustom runs before the navigation so the draft is already stored when the custom form
        // opens.
        OutlineButton("Доработать в расширенном режиме", {
            vm.toCustom()
            app.nav.createMode(MagicMode.CUSTOM.key)
        }, Modifier.fillMaxWidth())
    }
}
