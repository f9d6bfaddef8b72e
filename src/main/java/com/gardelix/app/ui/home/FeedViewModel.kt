/*
 * Backs the home feed with three independent pagers, for comments, albums and followed tracks, all
 * tied to the view model's scope so their loads stop with it.
 */
package com.gardelix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.FeedCommentOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.common.Pager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class FeedViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {
    /**
     * Each loader turns a page number into a pair of that page's items and the server's hasNext
     * flag.
     */
    val comments: Pager<FeedCommentOut> = Pager(viewModelScope) { page ->
        api.feedComments(page).let { it.items to it.hasNext }
    }
    val albums: Pager<AlbumOut> = Pager(viewModelScope) { page ->
        api.feedAlbums(page).let { it.items to it.hasNext }
    }
    val following: Pager<TrackOut> = Pager(viewModelScope) { page ->
        api.feedFollowing(page).let { it.items to it.hasNext }
    }
}
