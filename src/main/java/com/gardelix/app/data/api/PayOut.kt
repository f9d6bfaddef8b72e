/*
 * Serializable pair of invoice id (serial name invoice_id) and url, both required.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayOut(
    @SerialName("invoice_id") val invoiceId: String,
    val url: String,
)
