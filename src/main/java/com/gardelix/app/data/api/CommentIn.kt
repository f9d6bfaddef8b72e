/*
 * Serializable comment body holding the text and an optional parent id, sent as "parent_id", which
 * is null when not given.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CommentIn(val text: String, @SerialName("parent_id") val parentId: Int? = null)
