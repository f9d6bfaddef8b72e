package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.create.Field
import com.gardelix.app.ui.theme.danger

internal class SettingsScreenItem3 internal constructor(private val slug: MutableState<String>, private val slugError: MutableState<String?>) : @Composable 
    (androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Grouping field and error in one Column keeps the message directly under the field inside
        // a single list item.
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            val label = "Адрес профиля: appsite.example/…"
            val value = slug.value
            // Only length is enforced here: a 35-character entry keeps its first 30. This item
            // reads slugError but never writes it.
            val onChange: (String) -> Unit = remember(slug) {
                { it: String ->
                    slug.value = it.take(30)
                }
            }
            Field(label, value, onChange = onChange)
            // A null value shows no message. Any non-null string, even an empty one, adds the red
            // text line.
            val error = slugError.value
            if (error != null) {
                Text(color = danger, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 12.dp, top = 4.dp), text = error)
            }
        }
    }
}
