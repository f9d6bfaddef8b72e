/*
 * Holds the state of one track screen: the track detail as a Load state and a paged list of its
 * comments, both tied to the track id set by load. load must run first, because the comment pager,
 * posting a comment and the download link all read that id. Each action waits for its API call,
 * then patches the local state from the server's reply instead of fetching again. On success it
 * returns null; on an ApiException it returns the exception's message.
 */
package com.gardelix.app.ui.music

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.CommentIn
import com.gardelix.app.data.api.CommentOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.Pager
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class TrackViewModel @Inject constructor(private val api: GardelixApi) : ViewModel() {

    /**
     * Set only by load. The pager's lambda reads it on each fetch, so a refresh picks up the new
     * track.
     */
    private var id: Int = 0

    private val _track = MutableStateFlow<Load<TrackDetailOut>>(Load.Loading)
    val track: StateFlow<Load<TrackDetailOut>> = _track

    /**
     * Requests a page of comments for the current id and gives Pager the items together with the
     * hasNext flag.
     */
    val comments: Pager<CommentOut> = Pager(viewModelScope) {
        val pg = api.comments(id, it)
        pg.items to pg.hasNext
    }

    fun load(trackId: Int) {
        // Calling load again with the same id keeps the loaded track and comment pages as they
        // are.
        if (id == trackId) return
        id = trackId
        viewModelScope.load(_track) { api.track(trackId) }
        comments.refresh()
    }

    // Transforms the track only once it has been loaded.
    private fun edit(block: (TrackDetailOut) -> TrackDetailOut) {
        _track.update { if (it is Load.Ready) Load.Ready(block(it.data)) else it }
    }

    /**
     * Whether to dislike or undislike comes from the caller's copy t; r.active is the state the
     * server reports back.
     */
    suspend fun toggleDislike(t: TrackDetailOut): String? = try {
        val r = apiCall { if (t.isDisliked) api.undislike(t.id) else api.dislike(t.id) }
        // An active dislike clears the like and its count; removing a dislike leaves the like as it
        // was.
        edit {
            // For example, if a liked track has 10 likes and the dislike succeeds, it becomes not
            // liked with 9 likes.
            it.copy(
                isDisliked = r.active,
                isLiked = if (r.active) false else it.isLiked,
                likes = if (r.active && it.isLiked) it.likes - 1 else it.likes,
            )
        }
        null
    } catch (e: ApiException) {
        e.message
    }

    suspend fun toggleFollow(t: TrackDetailOut): String? = try {
        val slug = t.author.slug
        val r = apiCall { if (t.isFollowing) api.unfollow(slug) else api.follow(slug) }
        // The follower count is taken as the server returns it, not counted up or down here.
        edit { it.copy(isFollowing = r.active, authorFollowers = r.count) }
        null
    } catch (e: ApiException) {
        e.message
    }

    suspend fun comment(text: String, parentId: Int?): String? = try {
        val c = apiCall { api.comment(id, CommentIn(text.trim(), parentId)) }
        // A new top-level comment goes first. A reply is added to its parent's replies only if
        // that parent is among the loaded top-level comments.
        if (parentId == null) comments.update { listOf(c) + it }
        else comments.update { list ->
            list.map { if (it.id == parentId) it.copy(replies = it.replies + c) else it }
        }
        // The track's comment count goes up by one for replies as well.
        edit { it.copy(comments = it.comments + 1) }
        null
    } catch (e: ApiException) {
        e.message
    }

    suspend fun likeComment(c: CommentOut): String? = try {
        val r = apiCall { if (c.isLiked) api.unlikeComment(c.id) else api.likeComment(c.id) }
        comments.update { list ->
            list.map {
                // The liked comment may be a top-level comment or a reply, so both levels are
                // matched by id.
                if (it.id == c.id) it.copy(isLiked = r.active, likes = r.count)
                else it.copy(replies = it.replies.map { reply ->
                    if (reply.id == c.id) reply.copy(isLiked = r.active, likes = r.count) else reply
                })
            }
        }
        null
    } catch (e: ApiException) {
        e.message
    }

    suspend fun deleteComment(c: CommentOut): String? = try {
        apiCall { api.deleteComment(c.id) }
        // Removes matches at both levels. Removing a top-level comment also drops its replies from
        // the list.
        comments.update { list ->
            list.filter { it.id != c.id }.map { p -> p.copy(replies = p.replies.filter { it.id != c.id }) }
        }
        null
    } catch (e: ApiException) {
        e.message
    }

    /**
     * Errors are wrapped in a Result rather than returned as a message; the link is for the id set
     * by load.
     */
    suspend fun downloadUrl(format: String): Result<String> =
        runCatching { apiCall { api.download(id, format) }.url }
}
