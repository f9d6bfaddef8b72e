/*
 * Loads blog categories once and pages through posts filtered by the selected category, restarting
 * paging when the selection changes.
 */
package com.gardelix.app.ui.blog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.BlogCategoryOut
import com.gardelix.app.data.api.PostOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.ui.common.Pager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class BlogViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {
    val categories = MutableStateFlow<List<BlogCategoryOut>>(emptyList())
    private val _category = MutableStateFlow<String?>(null)
    val category: StateFlow<String?> = _category

    /**
     * The lambda reads the category each time it runs, so pages after select use the new filter.
     */
    val posts = Pager<PostOut>(viewModelScope) { page ->
        val r = api.blog(_category.value, page)
        r.items to r.hasNext
    }

    init {
        // runCatching swallows failures, leaving categories empty.
        viewModelScope.launch { runCatching { categories.value = api.blogCategories() } }
        posts.loadMore()
    }

    fun select(slug: String?) {
        // Reselecting the current slug, null included, returns early without resetting posts.
        if (_category.value == slug) return
        _category.value = slug
        posts.refresh()
    }
}
