/*
 * Renders a row of reactions as items in the caller's FlowRow. Each emoji in shown gets a 40dp
 * circle, and tapping one passes that emoji to onReact. The emoji equal to mine gets a tinted
 * background. expanded is state shared with the caller. The picker only ever sets it to true,
 * through the arrow button, and the caller decides what shown holds before and after that. The
 * picker reads reactions only for its size.
 */
package com.gardelix.app.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

class ReactionPicker(private val shown: List<String>, private val reactions: List<String>, private val expanded: MutableState<Boolean>, private val mine: String, private val onReact: (String) -> Unit) {

  /**
   * As a FlowRowScope extension, Content puts its circles straight into the caller's FlowRow, so
   * they wrap onto new lines instead of scrolling. FlowRowScope needs the experimental opt-in.
   */
  @OptIn(ExperimentalLayoutApi::class)
  @Composable
  fun FlowRowScope.Content() {

    // Only the emoji equal to mine gets the tinted circle; if mine matches none, nothing is
    // highlighted.
    shown.forEach { emoji ->
      Box(
        modifier = Modifier.size(40.dp).clip(CircleShape).background(if (emoji == mine) accent.copy(0.2f) else Color.Transparent).clickable {
          // The already-chosen emoji also reaches onReact, which decides what a repeat tap means.
          onReact(emoji)
        },
        contentAlignment = Alignment.Center
      ) {
        Text(text = emoji, fontSize = 24.sp)
      }
    }
    // Button that expands the full reaction list when more than the shown ones exist
    if (!expanded.value && reactions.size > 7) {
      // With 8 reactions and expanded false, the arrow appears. With 7 or fewer it never appears,
      // whatever shown contains.
      Box(
        modifier = Modifier.size(40.dp).clip(CircleShape).clickable {
          // Writing the shared state recomposes the row, and the condition above then hides this
          // button until the caller resets expanded.
          expanded.value = true
        },
        contentAlignment = Alignment.Center
      ) {
        Icon(imageVector = Icons.Rounded.KeyboardArrowDown, contentDescription = "Ещё реакции", tint = Sb.colors.textMuted)
      }
    }
  }
}
