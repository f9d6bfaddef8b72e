package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ответ karaoke: текст, слова и данные о списании. */
@Serializable
data class KaraokeOut(
    val lyrics: String,
    val words: List<KaraokeWord>,
    @SerialName("can_fetch") val canFetch: Boolean,
    val price: Int,
    val charged: Int = 0,
    val balance: Int? = null,
)
