package com.gardelix.app.ui.create

/**
 * Internal, so AiChatViewModel.kt can use it.
 */
internal enum class Step {
    PURPOSE,
    STYLE,
    MOOD,
    VOCAL,
    DETAILS,
    WRITING,
    DONE,
}
