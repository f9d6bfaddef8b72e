/*
 * Renames the playlist through the model and toasts any non-null result.
 */
package com.gardelix.app.ui.music

import com.gardelix.app.ui.AppDeps

private suspend fun renamePlaylist(model: PlaylistViewModel, name: String, app: AppDeps) {
    model.rename(name)?.let(app::toast)
}
