/*
 * Holds one API comment decoded from JSON, with replies nested recursively as further comments.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case keys; a missing replies key decodes as an empty list.
 */
@Serializable
data class CommentOut(
    val id: Int,
    val author: AuthorOut,
    val text: String,
    @SerialName("created_at") val createdAt: String,
    val likes: Int,
    @SerialName("is_liked") val isLiked: Boolean,
    @SerialName("is_own") val isOwn: Boolean,
    val replies: List<CommentOut> = emptyList(),
)
