/*
 * Fetches one blog post by the id read from saved state and exposes it as a Load state flow,
 * starting the fetch at construction and again on each refresh call.
 */
package com.gardelix.app.ui.blog

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.PostDetailOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

@HiltViewModel
class BlogPostViewModel @Inject constructor(
    private val api: GardelixApi,
    saved: SavedStateHandle,
) : ViewModel() {
    /**
     * Fails with IllegalStateException at construction if no "id" entry is present.
     */
    private val id: Int = checkNotNull(saved["id"])
    val post = MutableStateFlow<Load<PostDetailOut>>(Load.Loading)
    init { refresh() }
    fun refresh(): Job = viewModelScope.load(post) { api.blogPost(id) }
}
