/*
 * Shows one statistic as a gold star icon tile beside a column with the formatted number above a
 * muted label.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Stars
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.gold

@Composable
private fun StatTile(value: Int, label: String) {
    val c = Sb.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon and tint are fixed, so every tile shows the same star whatever its label says.
        IconTile(Icons.Rounded.Stars, size = 36.dp, tint = gold)
        Spacer(Modifier.width(10.dp))
        Column {
            // The value goes through formatCount, while the avatar row prints its likes and
            // comments as raw integers.
            Text(text = formatCount(value), color = c.text, style = MaterialTheme.typography.titleLarge)
            Text(text = label, color = c.textMuted, style = MaterialTheme.typography.labelSmall)
        }
    }
}
