/*
 * Draws one entry of the task history: a 40dp icon tile in the caller's tint, then a column of
 * text lines. The lines are the title, the mode and status, an optional error and the relative
 * creation time. A blank title is replaced by a fixed fallback label.
 */
package com.gardelix.app.ui.create

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gardelix.app.data.api.TaskHistoryItem
import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.components.formatRelative
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.danger

@Composable
private fun TaskHistoryRow(icon: ImageVector, tint: Color, item: TaskHistoryItem) {
    Row(verticalAlignment = Alignment.Top) {
        IconTile(icon, size = 40.dp, bg = tint)
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the column only the width left after the tile and the 12dp spacer, so
        // the single-line title can ellipsize instead of overflowing the row.
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
            Text(item.title.ifBlank { "Без названия" }, style = MaterialTheme.typography.titleSmall,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Status falls back to the raw status code when its display text is blank. Blank parts
            // are dropped before joining, so mode "Fast" with an empty status gives "Fast" with no
            // stray " · ".
            Text(listOf(item.modeDisplay, item.statusDisplay.ifBlank { item.status }).filter { it.isNotBlank() }.joinToString(" · "),
                style = MaterialTheme.typography.bodySmall, color = Sb.colors.textMuted)
            val err = item.errorMessage
            // The error line appears only when the message is non-null and not blank.
            if (!err.isNullOrBlank()) {
                Text(err, style = MaterialTheme.typography.bodySmall, color = danger)
            }
            // Only timestamps in ISO form (with a 'T') are formatted; others show as missing
            Text(formatRelative(item.createdAt.takeIf { it.contains('T') }),
                style = MaterialTheme.typography.labelSmall, color = Sb.colors.textFaint)
        }
    }
}
