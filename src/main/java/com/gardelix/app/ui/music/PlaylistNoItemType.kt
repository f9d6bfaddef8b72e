/*
 * Content-type function that gives every track the same null type.
 */
package com.gardelix.app.ui.music

import com.gardelix.app.data.api.TrackOut

object PlaylistNoItemType : (TrackOut) -> String? {
    override fun invoke(track: TrackOut): String? = null
}
