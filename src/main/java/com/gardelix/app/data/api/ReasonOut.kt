/*
 * Serializable pair of a key string and a label string.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReasonOut(val key: String, val label: String)
