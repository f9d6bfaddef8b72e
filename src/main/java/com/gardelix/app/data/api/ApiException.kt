package com.gardelix.app.data.api

/** Erreur API avec statut HTTP, code et erreurs de champ. */
class ApiException(
    val status: Int,
    override val message: String,
    val code: String,
    val fieldErrors: Map<String, String> = emptyMap(),
) : Exception(message)
