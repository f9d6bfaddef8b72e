/*
 * Decodes one page of post summaries with its page number and the has_next flag.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostPage(
    val items: List<PostOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
