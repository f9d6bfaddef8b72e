/*
 * Serializable record of a status string plus integer tokens and balance, all required when
 * decoding.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class PaymentStatusOut(
    val status: String,
    val tokens: Int,
    val balance: Int,
)
