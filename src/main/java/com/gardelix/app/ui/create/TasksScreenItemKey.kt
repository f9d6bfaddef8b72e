/*
 * Turns a per-item key function into a key lookup by index over a fixed list. Indices outside the
 * list throw.
 */
package com.gardelix.app.ui.create

class TasksScreenItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? by (({ index: Int ->
    key(items[index])
}))
