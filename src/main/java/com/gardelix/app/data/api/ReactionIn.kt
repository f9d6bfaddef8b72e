/*
 * Request body naming the single emoji to react with.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ReactionIn(val emoji: String)
