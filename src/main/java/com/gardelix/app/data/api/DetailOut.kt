package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/** A plain server message: { detail }. */
@Serializable
data class DetailOut(val detail: String = "")
