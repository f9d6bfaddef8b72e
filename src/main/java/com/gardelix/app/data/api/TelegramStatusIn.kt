/*
 * Serializable holder for a required token and a device string that defaults to empty when absent.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TelegramStatusIn(val token: String, val device: String = "")
