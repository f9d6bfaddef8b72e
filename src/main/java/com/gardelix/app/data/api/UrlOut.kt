/*
 * Serializable value holding a single URL string under the key url.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UrlOut(val url: String)
