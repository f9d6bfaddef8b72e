package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gardelix.app.ui.create.Field

internal class SettingsScreenItem2 internal constructor(private val name: MutableState<String>) : @Composable 
    (androidx.compose.foundation.lazy.LazyItemScope.() -> kotlin.Unit) {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        val value = name.value
        // Every edit keeps only the first 120 characters, so a pasted 150-character name is cut to
        // 120 without notice.
        val onChange: (String) -> Unit = remember(name) {
            { it: String ->
                name.value = it.take(120)
            }
        }
        Field("Имя профиля", value, onChange = onChange)
    }
}
