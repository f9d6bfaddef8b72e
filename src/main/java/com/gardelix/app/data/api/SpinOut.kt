/*
 * Decodes a spin response from JSON, mapping snake_case keys onto Kotlin properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * message, balance and bonus_points have no defaults, so decoding fails when any of them is
 * missing.
 */
@Serializable
data class SpinOut(
    val message: String,

    @SerialName("reward_type")
    val rewardType: String? = null,

    @SerialName("reward_amount")
    val rewardAmount: Int = 0,

    val balance: Int,

    @SerialName("bonus_points") val bonusPoints: Int,

    @SerialName("segment_index") val segmentIndex: Int? = null,
    val combination: String? = null,

    val win: Boolean? = null
)
