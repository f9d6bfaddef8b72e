/*
 * Holds one text string that kotlinx.serialization can encode and decode.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class EditIn(val text: String)
