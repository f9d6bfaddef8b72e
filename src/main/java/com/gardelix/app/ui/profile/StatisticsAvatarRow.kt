/*
 * Draws one summary row from a JSON stats object: an avatar, then the name stretched over the free
 * width, then the like and comment counts at the end. Missing or unusable stats values do not hide
 * parts of the row; they fall back to defaults.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.theme.Sb
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

@Composable
private fun AvatarRow(stats: JsonObject, name: String, app: AppDeps) {
    val c = Sb.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Relative avatar paths are resolved against the site URL
        val avatarUrl = stats["avatar"]?.jsonPrimitive?.contentOrNull?.takeIf { it.isNotEmpty() }?.let { app.siteUrl(it.removePrefix("/")) }
        Avatar(avatarUrl, name, size = 38.dp)
        Spacer(Modifier.width(12.dp))
        // With weight 1f, the name is measured after the avatar, spacer and counts, so a long name
        // only gets the space left over and the counts keep their full size.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
        )
        // A missing key, or a value whose content is not an integer such as "3.5", becomes 0.
        val likes = stats["likes"]?.jsonPrimitive?.intOrNull ?: 0
        val comments = stats["comments"]?.jsonPrimitive?.intOrNull ?: 0
        Text(text = "♥ $likes · 💬 $comments", color = c.textMuted, style = MaterialTheme.typography.labelMedium)
    }
}
