/*
 * Pages through one author's followers or followings with a single Pager. Its fetch block reads
 * the current slug and kind on each request, so load must set both before calling refresh.
 */
package com.gardelix.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.AuthorOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.ui.common.Pager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Подписчики / подписки на экране профиля. Страничный
 * [Pager]; переустановка при смене пары (slug, kind).
 */
@HiltViewModel
class FollowsViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {
    private var slug = ""
    private var kind = "followers"

    val pager: Pager<AuthorOut> = Pager(viewModelScope) { p ->
        val resp = if (kind == "followers") api.followers(slug, p) else api.following(slug, p)
        resp.items to resp.hasNext
    }

    fun load(slug: String, kind: String) {
        // An unchanged pair keeps the pages already loaded.
        if (this.slug == slug && this.kind == kind) return
        this.slug = slug
        this.kind = kind
        pager.refresh()
    }
}
