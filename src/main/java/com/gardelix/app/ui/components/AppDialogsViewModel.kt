/*
 * Backs the playlist and report dialogs by holding the playlist list and report reasons as state
 * flows filled from the API. `loadPlaylists` must fill the list before `toggle` has rows to
 * update. `toggle`, `create` and `report` are suspend calls that return a message for the user, or
 * the `ApiException` message on failure.
 */
package com.gardelix.app.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.data.api.ReasonOut
import com.gardelix.app.data.api.ReportIn
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TitleIn
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.api.apiCall
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** ViewModel for the app dialogs: playlist membership + track reporting. */
@HiltViewModel
class AppDialogsViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {
    /**
     * `null` means loading or not loaded yet. An empty list means no playlists or a failed load.
     */
    private val _playlists = MutableStateFlow<List<PlaylistOut>?>(null)
    val playlists: StateFlow<List<PlaylistOut>?> = _playlists
    private val _reasons = MutableStateFlow<List<ReasonOut>>(emptyList())
    val reasons: StateFlow<List<ReasonOut>> = _reasons

    fun loadPlaylists(trackId: Int): Job = viewModelScope.launch {
        _playlists.value = null // clear the previous list while loading
        // `runCatching` turns any failure, not only `ApiException`, into an empty list.
        _playlists.value = runCatching { apiCall { api.myPlaylists(trackId) } }.getOrDefault(emptyList())
    }

    fun loadReasons(): Job = viewModelScope.launch {
        // Reasons are fetched once. An empty result, including a failed fetch, lets a later call
        // try again.
        if (_reasons.value.isEmpty()) {
            _reasons.value = runCatching { apiCall { api.reportReasons() } }.getOrDefault(emptyList())
        }
    }

    /** Toggle track membership; flips the row in-place. Returns a status message. */
    suspend fun toggle(playlist: PlaylistOut, track: TrackOut): String? = try {
        val updated = apiCall {
            if (playlist.containsTrack == true) api.removeFromPlaylist(playlist.id, track.id)
            else api.addToPlaylist(playlist.id, track.id)
        }
        // Only the matching row is replaced, with the server's response and the flag flipped (true
        // becomes false after a removal). A `null` list stays `null`.
        _playlists.value = _playlists.value?.map {
            if (it.id != playlist.id) it
            else updated.copy(containsTrack = playlist.containsTrack != true)
        }
        // The message uses the flag from before the toggle.
        if (playlist.containsTrack == true) "Убрано из «${playlist.title}»"
        else "Добавлено в «${playlist.title}»"
    } catch (e: ApiException) {
        e.message
    }

    /** Create a playlist then add the track. */
    suspend fun create(title: String, track: TrackOut): String? = try {
        val pl = apiCall { api.createPlaylist(TitleIn(title.trim())) }
        // If this add fails, the playlist still exists, but the error message is returned.
        apiCall { api.addToPlaylist(pl.id, track.id) }
        "Плейлист «${pl.title}» создан"
    } catch (e: ApiException) {
        e.message
    }

    suspend fun report(
        type: String,
        id: Int,
        reason: String,
        text: String,
    ): String? = try {
        // The server's `detail` text becomes the status message.
        apiCall {
            api.report(ReportIn(type, id, reason, text.trim()))
        }.detail
    } catch (e: ApiException) {
        e.message
    }
}
