/*
 * Draws one tab for an emoji group. The tab is highlighted when its index equals current, and
 * tapping it scrolls a shared LazyGridState to that group's header. headerIndex holds the grid
 * item index of each group's header, matched by position with groups. current is fixed for each
 * instance, so the highlight moves only when the caller creates the tabs again with a new value.
 * The scroll runs in the caller's scope, so it is cancelled together with that scope.
 */
package com.gardelix.app.ui.messages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardelix.app.ui.theme.Sb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Вкладка группы смайлов: иконка группы, активная подсвечена. Тап — мгновенный прыжок к
// заголовку группы.
internal class EmojiGroupTabs(
    private val current: Int,
    private val scope: CoroutineScope,
    private val grid: LazyGridState,
    private val headerIndex: List<Int>,
    private val groups: List<EmojiGroup>
) {
    /**
     * i indexes both groups and headerIndex, so the two lists must stay aligned; current picks the
     * highlighted tab.
     */
    @Composable
    fun LazyItemScope.Tab(i: Int) {
        // The 2dp padding sits outside the 38dp size, so each tab takes 42dp in the row. Clipping
        // and the tinted background cover only the inner 38dp.
        Box(
            modifier = Modifier
                .padding(2.dp)
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(if (i == current) Sb.colors.cardElevated else Color.Transparent)
                .clickable {
                    // scrollToItem jumps without animation; headerIndex needs an entry for every
                    // tab index, or this throws.
                    scope.launch { grid.scrollToItem(headerIndex[i]) }
                },
            contentAlignment = Alignment.Center
        ) {
            // Inactive icons are dimmed to 0.6 alpha through the layer, while the text colour
            // itself stays unchanged.
            Text(
                text = groups[i].icon,
                fontSize = 20.sp,
                modifier = Modifier.graphicsLayer { alpha = if (i == current) 1f else 0.6f }
            )
        }
    }
}
