/*
 * Serializable play result; decoding uses null for reason when the input omits it.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PlayOut(
    val counted: Boolean,
    val plays: Int,
    val reason: String? = null,
)
