/*
 * Decodes one tariff entry from JSON via kotlinx.serialization, mapping snake_case keys through
 * SerialName.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing optional keys decode as null, or as false for isPopular.
 */
@Serializable
data class TariffOut(
    val id: Int,
    val name: String,
    val price: Double,
    @SerialName("old_price") val oldPrice: Double? = null,
    @SerialName("discount_percent") val discountPercent: Int? = null,
    val tokens: Int,
    val generations: Int? = null,
    val tracks: Int? = null,
    @SerialName("is_popular") val isPopular: Boolean = false,
)
