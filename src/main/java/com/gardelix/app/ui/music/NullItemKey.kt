package com.gardelix.app.ui.music

/** Item lookup that always yields null. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument and gives null for any input.
     */
    override fun invoke(it: Any?): Any? = null
}
