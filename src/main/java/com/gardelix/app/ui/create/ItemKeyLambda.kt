package com.gardelix.app.ui.create

/** Item key lambda that maps a position to the key of the item at that position. */
internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws IndexOutOfBoundsException from the list lookup.
     */
    override fun invoke(index: Int) = key(items[index])
}
