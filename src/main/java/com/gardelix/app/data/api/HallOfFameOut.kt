/*
 * Decodes one hall-of-fame JSON entry; track_id may be absent and then decodes as null.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HallOfFameOut(
    val date: String,
    val author: AuthorOut,
    val title: String,
    @SerialName("track_id") val trackId: Int? = null,
    val score: Int,
    val prize: Int,
)
