package com.gardelix.app.ui.create

/** One line in the chat timeline. */
sealed interface ChatLine {
    /** A bot reply; thinking marks a reply still being written. */
    data class Bot(val text: String, val thinking: Boolean = false) : ChatLine
    /** A user bubble. */
    data class User(val text: String) : ChatLine
    /** Chips under a bot reply; a multi line gathers several picks until "Готово". */
    data class Options(val chips: List<Chip>, val multi: Boolean = false) : ChatLine
    /** Chips on the user's side; selected is the value picked, null while none is. */
    data class Choice(val chips: List<Chip>, val selected: String? = null) : ChatLine
    /** The written lyrics. */
    data class Result(val result: String) : ChatLine
    /** An error text. */
    data class Failed(val text: String) : ChatLine
}

/** A tappable answer: label is shown, value is what the pick carries. */
data class Chip(val label: String, val value: String)
