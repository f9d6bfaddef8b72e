/*
 * Serializable key and label pair, both required; hint falls back to empty when missing from
 * input.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class ModelOut(
    val key: String,
    val label: String,
    val hint: String = "",
)
