package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Ответ join: код и пояснение.
 */
@Serializable
data class JoinOut(val code: String, val detail: String)
