/*
 * Forwards the whole track to the view model's makeVoice and returns its optional string.
 */
package com.gardelix.app.ui.library

import com.gardelix.app.data.api.LibraryTrackOut

suspend fun makeVoice(viewModel: LibraryViewModel, track: LibraryTrackOut): String? =
    viewModel.makeVoice(track)
