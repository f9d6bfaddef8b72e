/*
 * Serializable wrapper for one blocked flag, which JSON must supply.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class BlockOut(val blocked: Boolean)
