/*
 * Decodes one blog post summary from JSON, mapping the snake_case keys and using defaults when
 * excerpt, cover, reading time or views are absent.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostOut(
    val id: Int,
    val slug: String,
    val title: String,
    val excerpt: String = "",
    val cover: String? = null,
    val category: BlogCategoryOut,
    @SerialName("publish_at") val publishAt: String,
    @SerialName("reading_time") val readingTime: Int = 1,
    val views: Int = 0,
)
