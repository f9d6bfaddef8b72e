/*
 * Holds one email string that kotlinx.serialization can encode and decode.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class EmailIn(val email: String)
