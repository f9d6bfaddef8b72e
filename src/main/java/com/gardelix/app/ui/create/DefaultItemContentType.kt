/*
 * Content-type function that returns null for every item, whatever the item is.
 */
package com.gardelix.app.ui.create

internal object DefaultItemContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
