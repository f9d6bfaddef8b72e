/*
 * Wire models for the messages list: a dialog with its other participant and an optional last
 * message. Absent keys take their defaults.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A dialog in the messages list: the other user, the last message and the unread count. */
@Serializable
data class DialogOut(
    val id: Int,
    @SerialName("other_user") val otherUser: AuthorOut,
    @SerialName("last_message") val lastMessage: LastMessageOut? = null,
    val unread: Int = 0,
    val online: Boolean = false,
    val blocked: Boolean = false,
)

/**
 * created_at stays the server's string; nothing here parses it.
 */
@Serializable
data class LastMessageOut(val content: String, @SerialName("created_at") val createdAt: String)
