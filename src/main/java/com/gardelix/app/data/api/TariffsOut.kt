/*
 * Bundles the tariff list and one subscription plan into a single decoded response.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class TariffsOut(
    val tariffs: List<TariffOut>,
    val subscription: SubscriptionPlanOut,
)
