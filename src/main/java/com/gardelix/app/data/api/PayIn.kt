/*
 * Serializable pair whose tariffId uses serial name tariff_id; both fields have defaults, so both
 * may be omitted.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayIn(
    @SerialName("tariff_id") val tariffId: Int? = null,
    val subscribe: Boolean = false,
)
