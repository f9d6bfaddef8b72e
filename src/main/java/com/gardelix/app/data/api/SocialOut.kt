/*
 * Holds a serializable key, name and connected flag; none has a default, so decoding needs all
 * three.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class SocialOut(val key: String, val name: String, val connected: Boolean)
