/*
 * Serializable payload with two optional strings; a field missing from the input decodes as null.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TrackEditIn(
    val title: String? = null,
    val note: String? = null,
)
