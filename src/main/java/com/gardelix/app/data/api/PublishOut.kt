/*
 * Holds a published flag, serialized under the JSON key is_published.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublishOut(
    @SerialName("is_published") val isPublished: Boolean,
)
