package com.gardelix.app.ui.library

class VoicesTabItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<com.gardelix.app.data.api.VoiceOut>,
) : (Int) -> Any {
    /**
     * Maps an index to its item's key; out-of-range indexes throw.
     */
    override fun invoke(index: Int): Any {
        val item = items.get(index)
        return key.invoke(item)
    }
}
