/*
 * Serializable payload pairing a token string with a MeOut user value, both required.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TokenOut(val token: String, val user: MeOut)
