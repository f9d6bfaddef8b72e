package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/** The number of unread notifications. */
@Serializable
data class UnreadOut(val unread: Int)
