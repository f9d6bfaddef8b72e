/*
 * Carries one slot prize: its combination, reward type and reward amount, all decoded through
 * kotlinx.serialization.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SlotPrizeOut(
    val combination: String,
    @SerialName("reward_type") val rewardType: String,
    @SerialName("reward_amount") val rewardAmount: Int,
)
