/*
 * Holds three separately cached activity lists for the profile screen, each in its own state flow
 * that starts as Loading; the screen reads a tab's flow through state and starts its fetch with
 * load.
 */
package com.gardelix.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ActivityOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

@HiltViewModel
class ActivityViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {

    /** 0 — произведения меня оценили, 1 — я оценил, 2 — мои комментарии. Лениво и кэшируем. */
    private val tabs = List(3) { MutableStateFlow<Load<List<ActivityOut>>>(Load.Loading) }
    fun state(tab: Int): StateFlow<Load<List<ActivityOut>>> = tabs[tab]

    fun load(tab: Int) {
        // Only a Ready tab is skipped, so a tab that is still Loading or in any other state is
        // fetched again.
        if (tabs[tab].value is Load.Ready) return
        viewModelScope.load(tabs[tab]) {
            when (tab) {
                0 -> api.likesReceived()
                1 -> api.likesGiven()
                else -> api.myComments()
            }
        }
    }
}
