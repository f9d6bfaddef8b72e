package com.gardelix.app.ui.library

// Default per-item lambda for the voices list: always yields null
object VoicesTabDefaultKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every item gets a null key.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
