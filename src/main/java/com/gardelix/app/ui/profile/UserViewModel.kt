/*
 * Holds state for viewing another user's profile: the profile itself, three paged track feeds, and
 * one-shot album and playlist lists. load sets the shared slug that every pager lambda and tab
 * request reads, so it must run before loadTab. Feeds stay lazy until loadTab opens them. On a
 * user switch, popular refreshes and only already-opened feeds reload. toggleFollow, openDialog
 * and block act on a given profile and return failures as values.
 */
package com.gardelix.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gardelix.app.data.api.AlbumOut
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.PlaylistOut
import com.gardelix.app.data.api.ProfileOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.Pager
import com.gardelix.app.ui.common.load

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Чужой профиль: профиль + 5 лент — треки (новые/популярные),
 *  альбомы, плейлисты, репосты. */
@HiltViewModel
class UserViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {

    private val _profile = MutableStateFlow<Load<ProfileOut>>(Load.Loading)
    val profile: StateFlow<Load<ProfileOut>> = _profile

    /**
     * Null means not yet requested. A failed request stores an empty list, so loadTab does not
     * retry that tab.
     */
    private val _albums = MutableStateFlow<List<AlbumOut>?>(null)
    val albums: StateFlow<List<AlbumOut>?> = _albums

    private val _playlists = MutableStateFlow<List<PlaylistOut>?>(null)
    val playlists: StateFlow<List<PlaylistOut>?> = _playlists

    /**
     * Stays empty until load runs. The pager lambdas read it at fetch time, so each page uses the
     * current user.
     */
    private var slug: String = ""

    /**
     * Each fetch turns a page response into the items and hasNext pair that the Pager takes.
     */
    val popular = Pager<TrackOut>(viewModelScope) { p ->
        api.userTracks(slug, "popular", p).let { it.items to it.hasNext }
    }
    val tracks = Pager<TrackOut>(viewModelScope) { p ->
        api.userTracks(slug, "new", p).let { it.items to it.hasNext }
    }
    val reposts = Pager<TrackOut>(viewModelScope) { p ->
        api.userReposts(slug, p).let { it.items to it.hasNext }
    }

    fun load(userSlug: String, force: Boolean = false) {
        // A repeat call for the same user does nothing unless force is set; for example, load("a")
        // twice fetches once.
        if (slug == userSlug && !force) return
        slug = userSlug
        viewModelScope.load(_profile, force) { api.profile(userSlug) }
        popular.refresh()
        // Tabs already opened load again for this user; the others stay lazy.
        if (tracks.state.value.page > 0) tracks.refresh()
        if (reposts.state.value.page > 0) reposts.refresh()
        // Resetting to null lets loadTab's null check pass, so the list is fetched again for the
        // new slug.
        if (_albums.value != null) { _albums.value = null; loadTab(2) }
        if (_playlists.value != null) { _playlists.value = null; loadTab(3) }
    }

    /** Табы грузятся лениво, по первому открытию (tab: 0 популярные, 1 треки, 2 альбомы, 3 плейлисты, 4 репосты). */
    fun loadTab(tab: Int) {
        when (tab) {
            1 -> if (tracks.state.value.page == 0) tracks.loadMore()
            // The request reads slug when it runs, so it targets the most recently loaded user.
            2 -> if (_albums.value == null) viewModelScope.launch {
                _albums.value = runCatching { apiCall { api.userAlbums(slug) } }.getOrDefault(emptyList())
            }
            3 -> if (_playlists.value == null) viewModelScope.launch {
                _playlists.value = runCatching { apiCall { api.userPlaylists(slug) } }.getOrDefault(emptyList())
            }
            4 -> if (reposts.state.value.page == 0) reposts.loadMore()
        }
    }

    /** Подписка/отписка; null при успехе, иначе сообщение об ошибке. */
    suspend fun toggleFollow(user: ProfileOut): String? {
        return try {
            // The current isFollowing flag picks the call: a followed user is unfollowed,
            // otherwise followed.
            val r = apiCall { if (user.isFollowing) api.unfollow(user.slug) else api.follow(user.slug) }
            // Only a Ready profile is updated, using the server's active flag and count. Any other
            // state is kept unchanged.
            _profile.update { (it as? Load.Ready)?.let { l ->
                Load.Ready(l.data.copy(isFollowing = r.active, followers = r.count))
            } ?: it }
            null
        } catch (e: ApiException) { e.message }
    }

    /** id диалога с пользователем (чат). */
    suspend fun openDialog(user: ProfileOut): Result<Int> =
        runCatching { apiCall { api.openDialog(user.slug) } }.map { it.id }

    /** Блокировка; возвращает текст для тоста, при ошибке — сообщение об ошибке. */
    suspend fun block(p: ProfileOut): String? = try {
        // The response value is ignored; only a call that does not throw leads to the confirmation
        // text.
        apiCall { api.block(p.slug) }
        "${p.name} заблокирован: он не сможет писать вам"
    } catch (e: ApiException) { e.message }
}
