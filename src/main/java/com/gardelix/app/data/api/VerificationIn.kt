/*
 * Serializable pair of a platform string and a profile link, which is written under the key
 * profile_link.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VerificationIn(
    val platform: String,
    @SerialName("profile_link") val profileLink: String,
)
