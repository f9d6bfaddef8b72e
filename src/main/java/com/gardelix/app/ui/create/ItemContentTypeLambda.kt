/*
 * Maps a list position to its item's content type; out-of-range positions throw.
 */
package com.gardelix.app.ui.create

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
