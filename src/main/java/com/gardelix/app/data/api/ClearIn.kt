/*
 * Serializable body holding one flag, sent under the key "for_all", which is false unless the
 * caller sets it.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClearIn(@SerialName("for_all") val forAll: Boolean = false)
