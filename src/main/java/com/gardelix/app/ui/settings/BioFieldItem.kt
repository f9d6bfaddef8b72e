package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.gardelix.app.ui.create.Field

internal class BioFieldItem(private val bio: MutableState<String>) {
    @Composable
    fun LazyItemScope.Content() {
        // Every edit is cut to 200 characters, so longer pasted text is silently dropped.
        Field("О себе", readBio(bio), 2, onChange = { writeBio(bio, it.take(200)) })
    }
}
