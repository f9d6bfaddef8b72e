/*
 * Wraps one playlist and one track into a plain () -> Unit, so it can be passed directly as an
 * onClick. Each call launches addToPlaylistToggle in the given scope.
 */
package com.gardelix.app.ui.components

import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TogglePlaylistOnClick(
    private val scope: CoroutineScope,
    private val app: AppDeps,
    private val vm: AppDialogsViewModel,
    private val playlist: PlaylistOut,
    private val track: TrackOut,
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; each tap launches a separate coroutine, so repeated taps can run
        // several toggles together.
        scope.launch { addToPlaylistToggle(app, vm, playlist, track) }
    }
}
