/*
 * Holds search screen state: typed query, chosen tab, genres loaded once at start, and one pager
 * per result tab. Typing schedules a delayed search, and search() copies the query into searched,
 * which all three loaders read, then refreshes every pager. Following toggles an artist on the
 * server and patches that artist in the artists list.
 */
package com.gardelix.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ArtistOut
import com.gardelix.app.data.api.GenreOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.Pager
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SearchViewModel @Inject constructor(private val api: GardelixApi) : ViewModel() {
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query
    private val _tab = MutableStateFlow(SearchTab.TRACKS)
    val tab: StateFlow<SearchTab> = _tab
    private val _genres = MutableStateFlow<Load<List<GenreOut>>>(Load.Loading)
    val genres: StateFlow<Load<List<GenreOut>>> = _genres
    /**
     * Pending delayed search started by setQuery.
     */
    private var debounce: Job? = null
    /**
     * Query of the last started search; stays empty until a non-blank search runs.
     */
    private var searched = ""

    /**
     * Each loader reads the query of the last search, so later pages go on with the results shown.
     */
    val tracks = Pager(viewModelScope) { p -> api.searchTracks(searched, p).let { it.items to it.hasNext } }
    val albums = Pager(viewModelScope) { p -> api.searchAlbums(searched, p).let { it.items to it.hasNext } }
    val artists = Pager(viewModelScope) { p -> api.searchArtists(searched, p).let { it.items to it.hasNext } }

    init { viewModelScope.load(_genres) { api.genres(perPage = 60).items } }

    fun setQuery(q: String) {
        _query.value = q
        // Cancelling first means only the last edit within 350 ms searches; a blank query cancels
        // a pending search but keeps earlier results.
        debounce?.cancel()
        if (q.isBlank()) return
        debounce = viewModelScope.launch { delay(350); search() }
    }

    fun setTab(tab: SearchTab) {
        _tab.value = tab
        // Load the tab's results only if nothing has been loaded there yet
        if (searched.isNotBlank() && pager(tab).state.value.page == 0) pager(tab).refresh()
    }

    fun search() {
        if (_query.value.isBlank()) return
        searched = _query.value
        tracks.refresh(); albums.refresh(); artists.refresh()
    }

    private fun pager(tab: SearchTab) = when (tab) {
        SearchTab.TRACKS -> tracks
        SearchTab.ALBUMS -> albums
        SearchTab.ARTISTS -> artists
    }

    fun follow(artist: ArtistOut): Job =
        viewModelScope.launch {
            // Any failure ends the coroutine with the list unchanged; follow or unfollow is chosen
            // from the passed artist's flag.
            val r = runCatching {
                apiCall { if (artist.isFollowing) api.unfollow(artist.slug) else api.follow(artist.slug) }
            }.getOrNull() ?: return@launch
            // Only the artist with the matching id gets the server's new state and count.
            artists.update { list -> list.map { if (it.id == artist.id) it.copy(isFollowing = r.active, followers = r.count) else it } }
        }
}
