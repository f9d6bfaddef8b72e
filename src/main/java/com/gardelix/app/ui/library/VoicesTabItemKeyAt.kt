/*
 * Turns an item-key function into an index-based one by passing `items[index]` to `key`; an
 * out-of-range index throws.
 */
package com.gardelix.app.ui.library

import com.gardelix.app.data.api.VoiceOut

class VoicesTabItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<VoiceOut>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
