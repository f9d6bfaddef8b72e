/*
 * Serializable wrapper around one required list of integer ids.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class DeletedOut(val ids: List<Int>)
