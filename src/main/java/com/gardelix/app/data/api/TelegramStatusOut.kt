/*
 * Serializable response holding a status string and an optional token result, which decodes as
 * null when absent.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TelegramStatusOut(
    val status: String,
    val result: TokenOut? = null,
)
