/*
 * A callable that, each time it runs, launches removal of one track from the playlist in the given
 * scope. Any non-null message that vm.remove returns is shown as a toast.
 */
package com.gardelix.app.ui.music

import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlaylistTrackRemover(
    private val scope: CoroutineScope,
    private val vm: PlaylistViewModel,
    private val track: TrackOut,
    private val app: AppDeps,
) : () -> Unit {
    override fun invoke() {
        scope.launch { vm.remove(track.id)?.let(app::toast) }
    }
}
