/*
 * Maps a list index to its item's key using key.
 */
package com.gardelix.app.ui.components

private class AddToPlaylistItemKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
