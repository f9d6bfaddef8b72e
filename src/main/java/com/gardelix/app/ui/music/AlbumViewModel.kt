/*
 * Holds one album's detail as a Load state and runs album actions through GardelixApi. load
 * fetches only when the id changes or force is set. publish, edit and addTrack go through act,
 * which reloads the album after success. Every suspend action returns null on success or the
 * ApiException message.
 */
package com.gardelix.app.ui.music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.AlbumDetailOut
import com.gardelix.app.data.api.AlbumEditIn
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AlbumViewModel @Inject constructor(private val api: GardelixApi) : ViewModel() {

    private val _album = MutableStateFlow<Load<AlbumDetailOut>>(Load.Loading)
    val album: StateFlow<Load<AlbumDetailOut>> = _album

    /**
     * Last requested album id. publish, edit, delete and addTrack all use it, so load must run
     * first.
     */
    private var id = 0

    fun load(albumId: Int, force: Boolean = false) {
        // For example, calling load(5) twice fetches once, while load(5, force = true) fetches
        // again.
        if (id == albumId && !force) return
        id = albumId
        viewModelScope.load(_album, force) { api.album(albumId) }
    }

    private suspend fun act(block: suspend () -> Unit): String? = try {
        apiCall { block() }
        // force skips the same-id check, so the state is refetched after the change.
        load(id, force = true)
        null
    } catch (e: ApiException) { e.message }

    /** Ставит или снимает лайк и обновляет счётчик в текущем состоянии альбома. */
    suspend fun toggleLike(a: AlbumDetailOut): String? = try {
        val r = apiCall { if (a.isLiked) api.unlikeAlbum(a.id) else api.likeAlbum(a.id) }
        // Only a Ready state is patched, using the server's count and flag. Loading or failed
        // states are left as they are.
        _album.update { cur -> (cur as? Load.Ready)?.let { Load.Ready(it.data.copy(likes = r.count, isLiked = r.active)) } ?: cur }
        null
    } catch (e: ApiException) { e.message }

    suspend fun publish(): String? = act { api.publishAlbum(id) }
    suspend fun edit(title: String, description: String?): String? =
        act { api.editAlbum(id, AlbumEditIn(title, description)) }

    suspend fun delete(): String? = try {
        // Unlike act, this does not reload the album afterwards.
        apiCall { api.deleteAlbum(id) }; null
    } catch (e: ApiException) { e.message }

    // --- добавление своих треков в альбом ---
    private val _library = MutableStateFlow<List<LibraryTrackOut>?>(null)
    val library: StateFlow<List<LibraryTrackOut>?> = _library

    suspend fun addTrack(trackId: Int): String? = act { api.addToAlbum(id, trackId) }

    fun loadLibrary() = viewModelScope.launch {
        // Any failure, not only ApiException, gives an empty list. null means the library was
        // never loaded.
        _library.value = runCatching { apiCall { api.libraryTracks(1).items } }.getOrDefault(emptyList())
    }
}
