/*
 * Decodes a subscription's status from JSON; absent period_end or cancel_channel keys become null.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubscriptionOut(
    val status: String,
    @SerialName("period_end") val periodEnd: String? = null,
    @SerialName("cancel_channel") val cancelChannel: String? = null,
)
