/*
 * Serializable record tying an author and a track to text, an id and a timestamp.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key created_at fills createdAt, kept as an unparsed string.
 */
@Serializable
data class FeedCommentOut(
    val id: Int,
    val author: AuthorOut,
    val text: String,
    @SerialName("created_at") val createdAt: String,
    val track: TrackOut,
)
