package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut

/**
 * A row in the message list. Confirmed [ChatMessageOut]s and
 * still-pending [PendingMessage]s are interleaved in one stream.
 */
internal sealed interface ChatRow {
    /**
     * Kind prefixes keep keys distinct even when a message id equals a pending localId.
     */
    val key: String
    data class Msg(
        val m: ChatMessageOut,
        val firstInGroup: Boolean,
        val lastInGroup: Boolean,
    ) : ChatRow {
        override val key = "m${m.id}"
    }

    data class Pending(val p: PendingMessage, val firstInGroup: Boolean) : ChatRow {
        override val key = "p${p.localId}"
    }

    /** Date label row. */
    data class Day(val label: String) : ChatRow {
        /**
         * Two Day rows with equal labels share one key.
         */
        override val key = "day$label"
    }
}
