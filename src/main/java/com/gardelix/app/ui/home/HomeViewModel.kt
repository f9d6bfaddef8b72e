/*
 * Drives the home screen: it fetches the feed sections from the API in parallel and publishes them
 * as one Load state through data, while refreshing tracks the pull-to-refresh gesture. A collector
 * started in init calls reload whenever the token switches between present and absent, so the
 * first load and every sign-in or sign-out rebuild the feed. follow toggles a subscription and
 * patches the matching author inside the current state. dailyMix is a separate suspend call that
 * does not touch either flow.
 */
package com.gardelix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.api.ArtistOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.offline.OfflineStore
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.dataOrNull
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
    private val offline: OfflineStore,
) : ViewModel() {

    private val _data = MutableStateFlow<Load<HomeData>>(Load.Loading)
    val data: StateFlow<Load<HomeData>> = _data

    /** Флаг pull-to-refresh, отдельно от состояния загрузки ленты. */
    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing

    // Loaded at the start and again at each sign-in or sign-out, as the sections depend on it.
    init { viewModelScope.launch { auth.token.map { it != null }.distinctUntilChanged().collect { reload() } } }

    /** «Моя волна» — серверный daily-mix для входящих, популярные треки для гостя, локальный кэш при ошибке или пустом ответе. */
    suspend fun dailyMix(): List<TrackOut> = runCatching {
        apiCall {
            if (auth.isLoggedIn()) api.dailyMix() else api.tracks(sort = "popular", size = 30).items
        }
    }.getOrNull()?.takeIf { it.isNotEmpty() } ?: offline.wave.value

    fun reload(pull: Boolean = false) {
        // Only a user pull passes true; reloads triggered by auth changes pass false, so the
        // indicator stays hidden for them.
        _refreshing.value = pull
        // The completion handler clears the flag whether the job succeeds, fails or is cancelled.
        viewModelScope.load(_data, pull) {
            // If any request except following throws, coroutineScope cancels the siblings and the
            // whole HomeData fails together.
            coroutineScope {
                // Все семь запросов запускаются параллельно.
                val topWeek = async { api.tracks(sort = "top", period = "week", size = 5).items }
                val trending = async { api.tracks(sort = "trending", period = "week", size = 12).items }
                val fresh = async { api.tracks(sort = "new", size = 12).items }
                val genres = async { api.genres(perPage = 16).items }
                // Albums are trimmed to 10 on the client, while the authors limit is sent to the
                // server.
                val albums = async { api.feedAlbums().items.take(10) }
                val authors = async { api.feedAuthors(limit = 10) }
                val following = async {
                    if (auth.isLoggedIn()) {
                        // Errors here become an empty list, so a failing following feed never
                        // fails the screen; guests get an empty list without a request.
                        runCatching { api.feedFollowing().items.take(10) }.getOrDefault(emptyList())
                    } else {
                        emptyList()
                    }
                }

                // Arguments are positional and must keep the HomeData parameter order.
                HomeData(topWeek.await(), trending.await(), fresh.await(), genres.await(),
                    albums.await(), authors.await(), following.await())
            }
        }.invokeOnCompletion { _refreshing.value = false }
    }

    /** Подписка прямо на карточке автора: обновляем только строку в ленте, без полной перезагрузки. */
    fun follow(artist: ArtistOut): Job =
        viewModelScope.launch {
            // The call chosen depends on the card's current isFollowing; on failure the coroutine
            // returns and the state is left as it was.
            val result = runCatching { apiCall { if (artist.isFollowing) api.unfollow(artist.slug) else api.follow(artist.slug) } }
                .getOrNull() ?: return@launch
            _data.update { load ->
                val home = load.dataOrNull ?: return@update load
                Load.Ready(home.copy(authors = home.authors.map {
                    // Only the author with the same id changes; for example, a result with count
                    // 120 and active true sets followers to 120 and isFollowing to true on that
                    // card alone.
                    if (it.id == artist.id) it.copy(followers = result.count, isFollowing = result.active) else it
                }))
            }
        }
}
