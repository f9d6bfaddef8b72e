package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Response body of a chat cancel request.
 *
 *  - `detail` is a short human-readable status string.
 *  - `cancelled` is optional in the payload and defaults to `false` when absent.
 */
@Serializable
data class CancelOut(
    val detail: String,
    val cancelled: Boolean = false,
)
