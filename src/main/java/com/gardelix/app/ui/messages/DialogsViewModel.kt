/*
 * Exposes the dialog list as a load state plus a pull-to-refresh flag for the messages screen.
 * Each realtime notification triggers a plain reload, and every load, pulled or not, clears the
 * flag when its job completes.
 */
package com.gardelix.app.ui.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.Realtime
import com.gardelix.app.data.api.DialogOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class DialogsViewModel @Inject constructor(
    private val api: GardelixApi,
    realtime: Realtime,
) : ViewModel() {
    private val _dialogs = MutableStateFlow<Load<List<DialogOut>>>(Load.Loading)
    val dialogs: StateFlow<Load<List<DialogOut>>> = _dialogs

    private val _refreshing = MutableStateFlow(false)
    val refreshing: StateFlow<Boolean> = _refreshing

    init {
        // Collection lasts for the ViewModel's lifetime, and notifications reload without pull, so
        // they leave the flag false.
        viewModelScope.launch { realtime.notifications.collect { load() } }
    }

    fun load(pull: Boolean = false) {
        _refreshing.value = pull
        viewModelScope.load(_dialogs, true) { api.dialogs() }
            .invokeOnCompletion { _refreshing.value = false }
    }
}
