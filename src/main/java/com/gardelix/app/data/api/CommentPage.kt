/*
 * Decodes one page of API comments, its page number and the has_next flag.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentPage(
    val items: List<CommentOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
