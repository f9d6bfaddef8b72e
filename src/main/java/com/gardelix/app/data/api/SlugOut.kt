/*
 * Holds a serializable availability flag; error defaults to null when absent from the input.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SlugOut(val available: Boolean, val error: String? = null)
