/*
 * Holds a user profile decoded from JSON with kotlinx.serialization, mapping snake_case keys to
 * camelCase properties; only id, name and slug must be present, and every other key falls back to
 * its default.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing avatar or cover decodes as null, missing text fields become empty strings, counts
 * become zero and flags become false.
 */
@Serializable
data class ProfileOut(
    val id: Int,
    val name: String,
    val slug: String,
    val avatar: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    val cover: String? = null,
    val bio: String = "",
    val website: String = "",
    val followers: Int = 0,
    val following: Int = 0,
    val tracks: Int = 0,
    @SerialName("total_likes") val totalLikes: Int = 0,
    @SerialName("total_comments") val totalComments: Int = 0,
    @SerialName("profile_url") val profileUrl: String = "",
    @SerialName("is_following") val isFollowing: Boolean = false,
    @SerialName("is_own") val isOwn: Boolean = false,
)
