/*
 * Serializable holder for one device string, which defaults to empty when the field is absent.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TelegramStartIn(val device: String = "")
