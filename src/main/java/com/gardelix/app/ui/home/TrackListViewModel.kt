/*
 * Serves one paged track listing; sort, period and genre sit in mutable fields the loader reads at
 * each fetch, and setup changes them before refreshing.
 */
package com.gardelix.app.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.common.Pager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class TrackListViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {

    private var sort: String = "top"
    private var period: String = "week"
    private var genre: String? = null

    val pager: Pager<TrackOut> = Pager(viewModelScope) { page ->
        api.tracks(sort = sort, period = period, genre = genre, page = page).let {
            it.items to it.hasNext
        }
    }

    /** Configura a listagem desejada; recarrega só se os parâmetros mudaram ou se nada foi carregado ainda. */
    fun setup(sort: String, period: String, genre: String? = null) {
        val changed = sort != this.sort || period != this.period || genre != this.genre
        // With the defaults unchanged, a first setup("top", "week") still refreshes because page
        // is still 0.
        if (!changed && pager.state.value.page > 0) return
        // Fields are set before refresh so the reload queries the new parameters.
        this.sort = sort; this.period = period; this.genre = genre
        pager.refresh()
    }
}
