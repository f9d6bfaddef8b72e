/*
 * Serializable list of integer ids plus a flag read and written under the key for_all, false when
 * omitted on decode.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeleteMessagesIn(
    val ids: List<Int>,
    @SerialName("for_all") val forAll: Boolean = false,
)
