/*
 * Decodes one transaction, mapping the balance_after and created_at keys to camelCase; createdAt
 * stays an unparsed string.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class TransactionOut(
    val id: Int, val type: String, val amount: Int,
    @SerialName("balance_after") val balanceAfter: Int,
    val description: String, @SerialName("created_at") val createdAt: String,
)
