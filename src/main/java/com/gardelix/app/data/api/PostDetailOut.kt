/*
 * Carries one blog post's full detail decoded from JSON by kotlinx.serialization, with snake_case
 * keys mapped onto camelCase properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults (id, slug, title, category, publish_at, content) are required and their
 * absence makes decoding throw; other keys fall back to defaults, so a missing reading_time
 * becomes 1.
 */
@Serializable
data class PostDetailOut(
    val id: Int,
    val slug: String,
    val title: String,
    val excerpt: String = "",
    val cover: String? = null,
    val category: BlogCategoryOut,
    @SerialName("publish_at") val publishAt: String,
    @SerialName("reading_time") val readingTime: Int = 1,
    val views: Int = 0,
    val content: String,
    val tags: List<String> = emptyList(),
    val faq: List<FaqOut> = emptyList(),
    @SerialName("share_url") val shareUrl: String = "",
    val related: List<PostOut> = emptyList(),
)
