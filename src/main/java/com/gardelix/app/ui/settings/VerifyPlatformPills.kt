/*
 * Renders one pill per verification platform; every pill reads the shared platform state to mark
 * itself active and sets it to its own key when clicked.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gardelix.app.ui.components.Pill

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.VerifyPlatformPills(platform: MutableState<String>) {
    // A platform value matching none of these keys leaves every pill inactive.
    listOf("vk" to "ВК", "telegram" to "Telegram", "tiktok" to "TikTok", "instagram" to "Instagram")
        .forEach { (key, label) ->
            Pill(
                text = label,
                active = platform.value == key,
                onClick = remember(key) { { platform.value = key } }
            )
        }
}
