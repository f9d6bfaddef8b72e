/*
 * Decodes a JSON object holding three required strings: type, name and url.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class StemOut(
    val type: String,
    val name: String,
    val url: String
)
