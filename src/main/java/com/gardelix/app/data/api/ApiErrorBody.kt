package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/** Corps d'erreur de l'API : { detail, code, errors }. */
@Serializable
data class ApiErrorBody(
    val detail: String = "",
    val code: String = "error",
    val errors: Map<String, String> = emptyMap(),
)
