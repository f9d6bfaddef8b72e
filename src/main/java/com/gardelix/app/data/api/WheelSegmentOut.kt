/*
 * Serializable record of a reward type, its integer amount and a probability, using snake_case
 * serial names.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WheelSegmentOut(
    @SerialName("reward_type") val rewardType: String,
    @SerialName("reward_amount") val rewardAmount: Int,
    val probability: Double,
)
