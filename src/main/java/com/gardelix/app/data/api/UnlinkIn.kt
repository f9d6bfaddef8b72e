package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/** The login method to unlink (a key of LoginMethodsOut). */
@Serializable
data class UnlinkIn(val method: String)
