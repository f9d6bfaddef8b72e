package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Audio produced in a chat, described by its `url` and `title`.
 * Both fields are required.
 */
@Serializable
data class ChatAudioOut(
    /** URL of the audio. */
    val url: String,
    val title: String,
)
