package com.gardelix.app.ui.messages

import android.webkit.JavascriptInterface

/** JS→native bridge: the map page reports its centre here. */
internal class MapBridge(val onCenter: (Double, Double) -> Unit) {
    /**
     * WebView exposes only annotated methods to page JavaScript.
     */
    @JavascriptInterface
    fun onCenter(lat: Double, lon: Double) = onCenter.invoke(lat, lon)
}
