/*
 * Holds two required strings, q and a, for kotlinx.serialization.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class FaqOut(val q: String, val a: String)
