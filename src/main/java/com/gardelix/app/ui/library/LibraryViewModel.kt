/*
 * Backs the library screen: two pagers hold the user's tracks and voices, two nullable lists hold
 * playlists and albums, and a loop in init polls the active generation tasks. Each track action
 * goes through act, which runs the API call and then patches the affected pager in place or asks
 * it to refresh. Playlists and albums are fetched only when their tab first opens and again after
 * a create. The polling loop and all loads run in viewModelScope, so they stop when the view model
 * is cleared.
 */
package com.gardelix.app.ui.library

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.ActiveTask
import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.data.api.StemOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TitleIn
import com.gardelix.app.data.api.TrackEditIn
import com.gardelix.app.data.api.VoiceOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.filePart
import com.gardelix.app.data.formFields
import com.gardelix.app.ui.common.Pager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Библиотека: пагинируемые «Мои треки» и «Мои голоса» плюс списки
 * плейлистов и альбомов. Действия над треком (правка/публикация/голос/
 * удаление/альбом) после успешного запроса правят пагер и возвращают
 * текст ошибки или null. Пока генерация в очереди, опрос активных задач
 * обновляет вкладку «Треки», когда какая-то задача завершается.
 */
@HiltViewModel
class LibraryViewModel @Inject constructor(private val api: GardelixApi) : ViewModel() {

    /**
     * The loader gets the page argument from Pager and returns that page's items paired with the
     * hasNext flag.
     */
    val tracks = Pager<LibraryTrackOut>(viewModelScope) {
        val page = api.libraryTracks(it)
        page.items to page.hasNext
    }
    val voices = Pager<VoiceOut>(viewModelScope) {
        val page = api.libraryVoices(it)
        page.items to page.hasNext
    }

    /**
     * Null means not loaded yet, and loadTab relies on that; a failed load stores an empty list
     * instead, so loadTab will not retry it.
     */
    private val _playlists = MutableStateFlow<List<PlaylistOut>?>(null)
    val playlists: StateFlow<List<PlaylistOut>?> = _playlists

    private val _albums = MutableStateFlow<List<AlbumOut>?>(null)
    val albums: StateFlow<List<AlbumOut>?> = _albums

    /**
     * Starts empty, so the first poll's before count is 0 and cannot trigger a refresh.
     */
    private val _active = MutableStateFlow<List<ActiveTask>>(emptyList())
    val active: StateFlow<List<ActiveTask>> = _active

    init {
        tracks.loadMore()
        viewModelScope.launch {
            while (isActive) {
                val before = _active.value.size
                // A failed poll keeps the previous list, so the count cannot drop and no refresh
                // fires. Only the size is compared: 3 tasks before and 2 after triggers a refresh,
                // but one finishing while another starts keeps the size at 3 and skips it.
                _active.value = runCatching { apiCall { api.activeTasks().tasks } }.getOrDefault(_active.value)
                // Задача завершилась → результат уже в «Моих треках»: обновляем их.
                if (_active.value.size < before) tracks.refresh()
                // Ничего не генерируется — редкий опрос (~20с), пока есть
                // задачи — частый (~5с).
                delay(if (_active.value.isEmpty()) 20_000 else 5_000)
            }
        }
    }

    /** Подгрузка вкладки по первому показу; плейлисты/альбомы — одним списком. */
    fun loadTab(tab: Int) {
        // Tab 0 needs nothing here because init already loads the first page of tracks.
        when (tab) {
            // Voices load only while their pager's state reports page 0.
            1 -> { if (voices.state.value.page == 0) voices.loadMore() }
            2 -> if (_playlists.value == null) reloadPlaylists()
            3 -> if (_albums.value == null) reloadAlbums()
        }
    }

    /**
     * Returns the launched Job. Callers inside act do not join it, so their success result can
     * arrive before the list is replaced.
     */
    fun reloadPlaylists() = viewModelScope.launch {
        _playlists.value = runCatching { apiCall { api.myPlaylists() } }.getOrDefault(emptyList())
    }

    fun reloadAlbums() = viewModelScope.launch {
        _albums.value = runCatching { apiCall { api.myAlbums() } }.getOrDefault(emptyList())
    }

    /** Выполняет действие над треком; возвращает null при успехе или текст ошибки. */
    private suspend fun act(block: suspend () -> Unit): String? = try {
        // The trailing null makes success evaluate to null. Only ApiException is turned into a
        // message; any other exception reaches the caller.
        apiCall { block() }; null
    } catch (e: ApiException) {
        e.message
    }

    suspend fun edit(t: LibraryTrackOut, title: String, note: String): String? = act {
        val updated = api.editTrack(t.id, TrackEditIn(title, note))
        // Swaps in the server's returned object for the matching id rather than editing the local
        // copy.
        tracks.update { it.map { x -> if (x.id == t.id) updated else x } }
    }

    suspend fun togglePublish(t: LibraryTrackOut): String? = act {
        // The endpoint is picked from the caller's copy of the flag, and only isPublished from the
        // response is copied back.
        val res = if (t.isPublished) api.unpublish(t.id) else api.publish(t.id)
        tracks.update {
            it.map { x -> if (x.id == t.id) x.copy(isPublished = res.isPublished) else x }
        }
    }

    suspend fun makeVoice(t: LibraryTrackOut): String? = act {
        api.makeVoice(t.id)
        // The track moves tabs, so it is dropped locally while voices are refetched from the
        // server.
        tracks.update { it.filter { x -> x.id != t.id } }
        voices.refresh()
    }

    suspend fun unmakeVoice(v: VoiceOut): String? = act {
        api.unmakeVoice(v.id)
        voices.update { it.filter { x -> x.id != v.id } }
        tracks.refresh()
    }

    suspend fun delete(id: Int): String? = act {
        api.deleteTrack(id)
        tracks.update { it.filter { x -> x.id != id } }
        // The id is removed from both lists because it may appear in either one.
        voices.update { it.filter { x -> x.id != id } }
    }

    /**
     * Failures come back as a Result instead of a message string.
     */
    suspend fun stems(id: Int): Result<List<StemOut>> =
        runCatching { apiCall { api.stems(id) } }

    suspend fun downloadUrl(id: Int, format: String): Result<String> =
        runCatching { apiCall { api.download(id, format) }.url }

    suspend fun addToAlbum(albumId: Int, trackId: Int): String? = act {
        api.addToAlbum(albumId, trackId)
        // The whole track list is refetched rather than patched.
        tracks.refresh()
    }

    suspend fun createPlaylist(title: String): String? = act {
        api.createPlaylist(TitleIn(title))
        reloadPlaylists()
    }

    suspend fun createAlbum(
        title: String,
        description: String,
        cover: PickedFile,
        context: Context,
    ): String? = act {
        // Часть с обложкой собирается на IO-диспетчере, не на main.
        val part = withContext(Dispatchers.IO) { filePart(context, "cover", cover) }
        // Sends title and description as form fields beside the cover part built above.
        api.createAlbum(formFields("title" to title, "description" to description), part)
        reloadAlbums()
    }
}
