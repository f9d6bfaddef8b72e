/*
 * Content-type function that ignores its item and always returns null.
 */
package com.gardelix.app.ui.profile

private class NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
