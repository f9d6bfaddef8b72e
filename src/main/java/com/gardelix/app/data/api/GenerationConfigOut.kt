package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when balance, prices or models is missing; only the last three have defaults.
 */
@Serializable
data class GenerationConfigOut(
    val balance: Int,
    val prices: Map<String, Int>,
    val models: List<ModelOut>,
    // Дефолты — fallback на случай, если в ответе нет этих полей.
    @SerialName("variety_default") val varietyDefault: Int = 1,
    @SerialName("duration_min") val durationMin: Int = 10,
    @SerialName("duration_max") val durationMax: Int = 360,
)
