/*
 * Author record decoded with kotlinx.serialization; a missing avatar becomes null and a missing
 * is_verified becomes false.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthorOut(
    val id: Int,
    val name: String,
    val slug: String,
    val avatar: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
)
