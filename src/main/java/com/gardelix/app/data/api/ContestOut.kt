/*
 * Holds contest state decoded with kotlinx.serialization, where snake_case JSON keys map to Kotlin
 * properties through SerialName.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only enabled, prizes and points must be present in the JSON. Any other missing key decodes to
 * its default: zero, false, an empty list or null. The nullable gap fields can therefore tell an
 * absent gap apart from a gap of zero.
 */
@Serializable
data class ContestOut(
    val enabled: Boolean,
    val prizes: List<Int>,
    val points: ContestPointsOut,
    @SerialName("draw_at") val drawAt: String? = null,
    @SerialName("window_start") val windowStart: String? = null,
    @SerialName("entries_count") val entriesCount: Int = 0,
    @SerialName("min_participants") val minParticipants: Int = 0,
    @SerialName("participants_needed") val participantsNeeded: Int = 0,
    val joined: Boolean = false,
    val standings: List<ContestRowOut> = emptyList(),
    val me: ContestRowOut? = null,
    @SerialName("gap_to_podium") val gapToPodium: Int? = null,
    @SerialName("gap_likes") val gapLikes: Int? = null,
    @SerialName("gap_listens") val gapListens: Int? = null,
    @SerialName("my_eligible_count") val myEligibleCount: Int = 0,
    @SerialName("my_unpublished_count") val myUnpublishedCount: Int = 0,
    @SerialName("last_winners") val lastWinners: List<ContestRowOut> = emptyList(),
    @SerialName("my_last_win") val myLastWin: ContestRowOut? = null,
    @SerialName("hall_of_fame") val hallOfFame: List<HallOfFameOut> = emptyList(),
)
