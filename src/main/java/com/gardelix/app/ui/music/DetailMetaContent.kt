/*
 * Adds two HeroMeta entries to the caller's FlowRow, first the track's duration and then its
 * creation date. Being a FlowRowScope extension, it can only be called inside a FlowRow's content.
 */
package com.gardelix.app.ui.music

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccessTime
import androidx.compose.material.icons.rounded.CalendarToday
import androidx.compose.runtime.Composable

import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.ui.components.formatDate
import com.gardelix.app.ui.components.formatDuration

/**
 * Duration and creation date of the track in the detail header.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.DetailMetaContent(detail: TrackDetailOut) {
    // The raw duration from the detail is turned into display text by formatDuration.
    HeroMeta(Icons.Rounded.AccessTime, formatDuration(detail.duration))
    // Emitted second, so in a wrapping row the date follows the duration or starts the next line.
    HeroMeta(Icons.Rounded.CalendarToday, formatDate(detail.createdAt))
}
