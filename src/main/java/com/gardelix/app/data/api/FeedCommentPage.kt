/*
 * One page of feed comments deserialized by kotlinx.serialization, with the JSON key has_next read
 * into hasNext.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FeedCommentPage(val items: List<FeedCommentOut>, val page: Int, @SerialName("has_next") val hasNext: Boolean)
