package com.gardelix.app.ui.player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.KaraokeOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds the karaoke word timing for the player. [load] reads it once per
 * track id; [fetch] requests it explicitly and returns a user-facing
 * error message, or null on success.
 */
@HiltViewModel
class FullPlayerViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
) : ViewModel() {

    private var loadedFor: Int? = null

    private val _karaoke = MutableStateFlow<KaraokeOut?>(null)
    val karaoke: StateFlow<KaraokeOut?> = _karaoke

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    fun load(trackId: Int) {
        // Asking for the same track again keeps the current result without a refetch. A failed
        // read is not retried either, because loadedFor is already set.
        if (loadedFor == trackId) return
        loadedFor = trackId
        // Clear right away so the previous track's words never show under the new one.
        _karaoke.value = null
        viewModelScope.launch {
            // Any failure leaves karaoke null instead of raising an error. A reply for a track the
            // player has already left is dropped.
            val k = runCatching { apiCall { api.karaoke(trackId) } }.getOrNull()
            if (loadedFor == trackId) _karaoke.value = k
        }
    }

    suspend fun fetch(trackId: Int): String? {
        _loading.value = true
        return try {
            val k = apiCall { api.fetchKaraoke(trackId) }
            if (loadedFor == trackId) _karaoke.value = k
            k.balance?.let { auth.updateBalance(it) }
            // Lyrics came back without any timed words
            if (k.words.isEmpty()) "Текст песни не найден" else null
        } catch (e: ApiException) {
            e.message
        } finally {
            // This runs on every exit, so loading is also reset when a non-ApiException
            // propagates.
            _loading.value = false
        }
    }
}
