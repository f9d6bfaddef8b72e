/*
 * One page of transactions; hasNext tells whether another page follows this one.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class TransactionPage(
    val items: List<TransactionOut>, val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
