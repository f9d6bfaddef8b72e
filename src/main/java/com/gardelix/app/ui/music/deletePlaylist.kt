/*
 * Deletes the playlist, toasting a non-null result and otherwise navigating back.
 */
package com.gardelix.app.ui.music

import com.gardelix.app.ui.AppDeps

internal suspend fun deletePlaylist(model: PlaylistViewModel, app: AppDeps) {
    model.delete()?.let(app::toast) ?: app.nav.back()
}
