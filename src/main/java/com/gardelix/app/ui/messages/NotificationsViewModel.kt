/*
 * Backs a paged notification list whose loads use the current filter and copy the server's unread
 * count into the auth repository. Realtime events and filter changes refresh the pager, while read
 * and delete actions call the API and then patch loaded items in place rather than reloading.
 */
package com.gardelix.app.ui.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gardelix.app.data.Realtime
import com.gardelix.app.data.api.NotificationIdsIn
import com.gardelix.app.data.api.NotificationOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.ui.common.Pager

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.launch

@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
    realtime: Realtime,
) : ViewModel() {
    /**
     * Read on each page fetch and by readAll, so a change applies to the next load.
     */
    private var filter = "all"

    val pager = Pager(viewModelScope) { page ->
        val result = api.notifications(filter, page)
        auth.setUnread(result.unread)
        result.items to result.hasNext
    }

    init {
        pager.loadMore()
        // Every realtime notification event refreshes the list while the view model scope is
        // alive.
        viewModelScope.launch { realtime.notifications.collect { pager.refresh() } }
    }

    fun setFilter(f: String) { filter = f; pager.refresh() }

    fun readAll() = viewModelScope.launch {
        runCatching { apiCall { api.markRead(NotificationIdsIn(all = true, filter = filter)) } }
            .onSuccess { auth.setUnread(it.unread) }
        // Runs even if the request failed, so loaded items show as read regardless.
        pager.update { it.map { n -> n.copy(isRead = true) } }
    }

    fun read(n: NotificationOut) = viewModelScope.launch {
        // Already-read items skip the request entirely.
        if (n.isRead) return@launch
        runCatching { apiCall { api.markRead(NotificationIdsIn(ids = listOf(n.id))) } }
            .onSuccess { auth.setUnread(it.unread) }
        pager.update { it.map { x -> if (x.id == n.id) x.copy(isRead = true) else x } }
    }

    fun delete(n: NotificationOut) = viewModelScope.launch {
        // Unlike read, the item is removed locally only after the request succeeds.
        runCatching { apiCall { api.deleteNotifications(NotificationIdsIn(ids = listOf(n.id))) } }
            .onSuccess { auth.setUnread(it.unread) }
            .onSuccess { pager.update { it.filter { x -> x.id != n.id } } }
    }

}
