package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Subscription status with tokens and plan pricing. */
@Serializable
data class SubscriptionPlanOut(
    val status: String,
    val price: Double,
    val tokens: Int,
    @SerialName("renew_price") val renewPrice: Double,
    @SerialName("period_end") val periodEnd: String = "",
)
