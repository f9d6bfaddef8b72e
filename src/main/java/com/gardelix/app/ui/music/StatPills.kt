/*
 * Adds two compact Pill counters to the caller's FlowRow. Plays are read from the detail and likes
 * from the separate track value. Each label is the formatted count followed by the Russian noun
 * form that plural picks for that count.
 */
package com.gardelix.app.ui.music

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Headphones
import androidx.compose.runtime.Composable

import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.components.plural

/**
 * Play and like counters of the track in the detail header.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.StatPills(detail: TrackDetailOut, track: TrackOut) {
    // The play count comes from detail.plays.
    Pill(
        text = "${formatCount(detail.plays)} ${plural(detail.plays, "прослушивание", "прослушивания", "прослушиваний")}",
        icon = Icons.Rounded.Headphones,
        compact = true,
    )
    // Likes are read from track, not detail, so this pill shows whatever like count the TrackOut
    // passed in carries.
    Pill(
        text = "${formatCount(track.likes)} ${plural(track.likes, "лайк", "лайка", "лайков")}",
        icon = Icons.Rounded.Favorite,
        compact = true,
    )
}
