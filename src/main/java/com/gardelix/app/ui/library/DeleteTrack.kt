/*
 * Deletes a library track by passing only its id to the view model's delete, returning its
 * optional string.
 */
package com.gardelix.app.ui.library

import com.gardelix.app.data.api.LibraryTrackOut

suspend fun deleteTrack(vm: LibraryViewModel, track: LibraryTrackOut): String? = vm.delete(track.id)
