/*
 * One serializable page of AuthorOut items with its page number and a has_next flag.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPage(
    val items: List<AuthorOut>,
    val page: Int,
    @SerialName("has_next") val hasNext: Boolean,
)
