package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Строка таблицы лидеров конкурса. */
@Serializable
data class ContestRowOut(
    val place: Int,
    val author: AuthorOut,
    val track: TrackOut? = null,
    val title: String = "",
    val score: Int,
    val likes: Int,
    val comments: Int,
    val listens: Int,
    val prize: Int,
    @SerialName("is_me") val isMe: Boolean = false,
)
