/*
 * Serializable id list, all flag and filter; every field has a default, so an empty object
 * decodes.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class NotificationIdsIn(
    val ids: List<Int> = emptyList(),
    val all: Boolean = false,
    val filter: String = "all",
)
