/*
 * Click handler that opens the track screen for its id; a null id does nothing.
 */
package com.gardelix.app.ui.profile

import com.gardelix.app.ui.AppDeps

private class StatisticsTrackAction(private val id: Int?, private val app: AppDeps) : () -> Unit {
    override fun invoke() { if (id != null) app.nav.track(id) }
}
