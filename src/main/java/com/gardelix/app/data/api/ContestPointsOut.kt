/*
 * Carries three integer values, like, comment and listen, through kotlinx serialization, keyed by
 * their property names.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ContestPointsOut(val like: Int, val comment: Int, val listen: Int)
