package com.gardelix.app.ui.components

// Default content type for list items: none.
private object AddToPlaylistNoContentType : (Any?) -> Any? {
    /**
     * Ignores the item and returns null for every item, whatever its type.
     */
    override fun invoke(item: Any?): Any? = null
}
