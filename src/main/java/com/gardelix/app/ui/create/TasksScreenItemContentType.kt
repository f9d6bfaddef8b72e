/*
 * Turns a per-item content-type function into a lookup by index over a fixed list. An out-of-range
 * index throws.
 */
package com.gardelix.app.ui.create

class TasksScreenItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? by (({ index: Int ->
    contentType(items[index])
}))
