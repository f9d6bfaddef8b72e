/*
 * Turns a list index into that item's content type via contentType.
 */
package com.gardelix.app.ui.components

private class AddToPlaylistItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
