/*
 * Serializable pair of a token and a bot URL, with the URL read and written under the serialized
 * name bot_url.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramStartOut(
    val token: String,
    @SerialName("bot_url") val botUrl: String,
)
