/*
 * Orders chat messages by ascending id, for sorting message lists.
 */
package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut

/** ChatMessageOut ordering by id, ascending. */
class ChatMessageIdComparator : Comparator<ChatMessageOut> {
    /**
     * Equal ids compare as zero, so a stable sort keeps their existing order.
     */
    override fun compare(a: ChatMessageOut, b: ChatMessageOut) = compareValues(a.id, b.id)
}
