package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gardelix.app.ui.create.Field

internal class WebsiteFieldItem(private val website: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        // Stored exactly as typed. SaveProfile trims surrounding whitespace only when the whole
        // profile is saved.
        Field("Сайт", readWebsite(website), placeholder = "https://…", onChange = { writeWebsite(website, it) })
    }
}
