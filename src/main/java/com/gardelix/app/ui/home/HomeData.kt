/*
 * Groups the lists for one home screen: chart, trending and fresh tracks, genres, albums, artists
 * and followed tracks, each as a read-only list.
 */
package com.gardelix.app.ui.home

import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.ArtistOut
import com.gardelix.app.data.api.GenreOut
import com.gardelix.app.data.api.TrackOut

data class HomeData(
    val chart: List<TrackOut>,
    val trending: List<TrackOut>,
    val fresh: List<TrackOut>,
    val genres: List<GenreOut>,
    val albums: List<AlbumOut>,
    val authors: List<ArtistOut>,
    val following: List<TrackOut>,
)
