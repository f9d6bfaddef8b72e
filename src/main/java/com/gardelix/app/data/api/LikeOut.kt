/*
 * Serializable like result holding an active flag and a count.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class LikeOut(val active: Boolean, val count: Int)
