/*
 * Renders one statistics entry, read from a loosely typed JSON object, as a single row: the title,
 * then the formatted play count.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

private class StatisticsRowContent(private val t: JsonObject) {
    @Composable
    operator fun invoke() {
        // A missing or JSON-null title shows as empty text, and a missing or non-integer plays
        // value shows as zero; the weighted title takes the leftover width and stays on one line,
        // so the count keeps its room.
        Row(verticalAlignment = Alignment.CenterVertically) { Text(t["title"]?.jsonPrimitive?.contentOrNull ?: "", Modifier.weight(1f), maxLines = 1, style = MaterialTheme.typography.titleSmall); Text(formatCount((t["plays"]?.jsonPrimitive?.intOrNull ?: 0)) + " прослуш.", color = Sb.colors.textMuted, style = MaterialTheme.typography.labelMedium) } }
}
