package com.gardelix.app.ui.create

/** One line in the chat timeline — a bot reply or a user bubble. */
data class ChatLine(
    /** true = bot reply, false = user bubble. */
    val fromBot: Boolean,
    val text: String,
    val chips: List<Chip> = emptyList(),
    /** Whether [text] holds lyrics. */
    val lyrics: Boolean = false,
)
