package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One page of albums; hasNext tells whether a further page exists.
 */
@Serializable
data class AlbumPage(
    @SerialName("items") val items: List<AlbumOut>,
    @SerialName("page") val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
