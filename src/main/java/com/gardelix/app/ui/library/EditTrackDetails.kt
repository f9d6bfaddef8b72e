package com.gardelix.app.ui.library

import com.gardelix.app.data.api.LibraryTrackOut

/**
 * Passes straight to model.edit and returns its result (null on success) unchanged.
 */
internal suspend fun editTrackDetails(model: LibraryViewModel, t: LibraryTrackOut, title: String, note: String): String? {
    return model.edit(t, title, note)
}
