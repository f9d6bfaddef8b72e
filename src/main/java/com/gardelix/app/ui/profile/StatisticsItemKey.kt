/*
 * Looks up the item at a position and returns its computed key.
 */
package com.gardelix.app.ui.profile

private class ItemKey<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(position: Int): Any = key(items[position])
}
