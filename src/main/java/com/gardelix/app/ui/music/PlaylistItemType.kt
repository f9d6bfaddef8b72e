/*
 * Turns a per-track content-type function into a lookup by index over a fixed track list.
 */
package com.gardelix.app.ui.music

import com.gardelix.app.data.api.TrackOut

class PlaylistItemType(
    private val contentType: (TrackOut) -> String?,
    private val items: List<TrackOut>,
) : (Int) -> String? {
    override fun invoke(index: Int): String? = contentType(items[index])
}
