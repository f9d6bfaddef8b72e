/*
 * Serializable request body carrying a single required title string.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class TitleIn(val title: String)
