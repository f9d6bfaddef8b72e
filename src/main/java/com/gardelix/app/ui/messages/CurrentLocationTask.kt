/*
 * Gets the device's current location once and passes its latitude and longitude to onLocation,
 * together with the minutes given to the constructor. When there is no fix, it shows a toast
 * instead.
 */
package com.gardelix.app.ui.messages

import android.content.Context
import com.gardelix.app.location.Locations
import com.gardelix.app.ui.AppDeps

internal class CurrentLocationTask(
    private val context: Context,
    private val app: AppDeps,
    private val onLocation: (Double, Double, Int) -> Unit,
    private val minutes: Int
) {
    suspend operator fun invoke() {
        val here = Locations.current(context)
        // A null location ends here with only a toast, so onLocation never runs for this attempt.
        if (here == null) {
            app.toast("Не удалось определить местоположение. Включите геолокацию")
            return
        }
        // minutes is passed on exactly as the caller gave it; the location does not change it.
        onLocation(here.latitude, here.longitude, minutes)
    }
}
