/*
 * Maps a list position to its item's content type; bad positions throw.
 */
package com.gardelix.app.ui.profile

private class ItemContentType<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(position: Int): Any? = contentType(items[position])
}
