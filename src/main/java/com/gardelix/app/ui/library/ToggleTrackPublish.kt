/*
 * Forwards the whole track to the view model's togglePublish and returns its optional string.
 */
package com.gardelix.app.ui.library

import com.gardelix.app.data.api.LibraryTrackOut

suspend fun toggleTrackPublish(viewModel: LibraryViewModel, track: LibraryTrackOut): String? =
    viewModel.togglePublish(track)
