package com.gardelix.app.ui.music

/** Maps an index to the key of the item at that position. */
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; key must give non-null for each item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
