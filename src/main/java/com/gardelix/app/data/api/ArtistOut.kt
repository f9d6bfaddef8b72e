/*
 * Holds one artist record decoded from JSON, as carried in ArtistPage items.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON fall back to null, false or zero; the snake_case keys map through
 * SerialName.
 */
@Serializable
data class ArtistOut(
    val id: Int,
    val name: String,
    val slug: String,
    val avatar: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    val followers: Int = 0,
    val tracks: Int = 0,
    @SerialName("is_following") val isFollowing: Boolean = false,
)
