/*
 * Holds one playlist's detail as a load state and lets the screen rename it, delete it or remove
 * tracks through the API. The actions use the id that load stored last, so load must run before
 * them. A rename fetches the playlist again, while a track removal edits the held data in place.
 */
package com.gardelix.app.ui.music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.PlaylistDetailOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TitleIn
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class PlaylistViewModel @Inject constructor(private val api: GardelixApi) : ViewModel() {
    private val _playlist = MutableStateFlow<Load<PlaylistDetailOut>>(Load.Loading)
    val playlist: StateFlow<Load<PlaylistDetailOut>> = _playlist
    /**
     * Starts at 0, so a first unforced load of playlist 0 returns early.
     */
    private var id = 0

    fun load(playlistId: Int, force: Boolean = false) {
        // A repeated request for the current id does nothing unless force is set.
        if (id == playlistId && !force) return
        id = playlistId
        viewModelScope.load(_playlist, force) { api.playlist(playlistId) }
    }

    // The actions below return null on success, or the error message of a failed call.
    suspend fun rename(title: String): String? = try {
        apiCall { api.renamePlaylist(id, TitleIn(title)) }
        // force gets past the same-id check above, so the new title is fetched.
        load(id, force = true)
        null
    } catch (e: ApiException) { e.message }

    /**
     * The held playlist state is left as it is.
     */
    suspend fun delete(): String? = try { apiCall { api.deletePlaylist(id) }; null } catch (e: ApiException) { e.message }

    suspend fun remove(trackId: Int): String? = try {
        apiCall { api.removeFromPlaylist(id, trackId) }
        // Only Ready data is filtered; any other state stays unchanged.
        _playlist.update { current ->
            if (current is Load.Ready) {
                Load.Ready(current.data.copy(tracks = current.data.tracks.filter { it.id != trackId }))
            } else {
                current
            }
        }
        null
    } catch (e: ApiException) { e.message }
}
