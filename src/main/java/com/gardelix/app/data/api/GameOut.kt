/*
 * Holds the game-state payload decoded with kotlinx.serialization, mapping the JSON's snake_case
 * keys onto Kotlin properties.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only wheelAvailableAt has a default, so it alone may be missing or null in the JSON; decoding
 * fails if any other field is absent.
 */
@Serializable
data class GameOut(
    val balance: Int,
    @SerialName("bonus_points")
    val bonusPoints: Int,
    @SerialName("wheel_segments")
    val wheelSegments: List<WheelSegmentOut>,
    @SerialName("wheel_available_at")
    val wheelAvailableAt: String? = null,
    @SerialName("slot_symbols")
    val slotSymbols: List<String>,
    @SerialName("slot_prizes")
    val slotPrizes: List<SlotPrizeOut>,
    @SerialName("slot_cost_points")
    val slotCostPoints: Int,
    @SerialName("daily_token_limit")
    val dailyTokenLimit: Int,
    @SerialName("tokens_left_today")
    val tokensLeftToday: Int,
)
