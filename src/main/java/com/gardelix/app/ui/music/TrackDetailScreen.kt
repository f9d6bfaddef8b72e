/*
 * Builds the track page. TrackDetailScreen asks TrackViewModel to load the track by id and
 * switches between loading, error and ready states. TrackDetailContent then lays out a lazy column
 * with the TrackHero header, a comment count title and paged comments, with a fixed input below
 * it. Like and repost state is merged from app-wide marks into a TrackOut, while comments come
 * from vm.comments, which fetches more pages as the list scrolls. replyTo is the one piece of
 * state shared between the comment rows, which set it, and CommentInput, which sends with it and
 * then clears it. The other public composables here are pieces that TrackHero puts together.
 */
package com.gardelix.app.ui.music

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Album
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.CommentOut
import com.gardelix.app.data.api.TrackDetailOut
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.components.AuthorName
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.FollowButton
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.components.formatRelative
import com.gardelix.app.ui.components.plural
import com.gardelix.app.ui.components.rememberCoverColor
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.like
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Страница трека: шапка с действиями, затем комментарии с полем ввода внизу. */
@Composable
fun TrackDetailScreen(id: Int, vm: TrackViewModel = hiltViewModel()) {
    // Keyed on id, the effect calls load again whenever this screen is shown for another track.
    // Recomposing with the same id does not restart it.
    LaunchedEffect(id) { vm.load(id) }
    val state by vm.track.collectAsStateWithLifecycle()
    // state is bound to s because a delegated property cannot be smart-cast. Each branch can then
    // read the fields of its own Load subtype.
    when (val s = state) {
        is Load.Loading -> Column {
            // The loading and error states show an opaque bar with a title. The ready page instead
            // lays an empty transparent bar over the hero.
            ScreenTopBar("Трек")
            LoadingState()
        }
        // load() skips the id it already has, so there is nothing to retry with.
        is Load.Error -> Column {
            ScreenTopBar("Трек")
            ErrorState(s.message, onRetry = null)
        }
        is Load.Ready -> TrackDetailContent(s.data, vm)
    }
}

@Composable
private fun TrackDetailContent(detail: TrackDetailOut, vm: TrackViewModel) {
    val app = LocalApp.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is a State<Color> that TrackHero reads for its gradient, so only that read follows
    // colour changes.
    val color = rememberCoverColor(detail.cover)
    // playerState is kept as a State and handed to TrackHero, which reads isPlaying from it. This
    // composable reads only trackId, to work out isCurrent.
    val playerState = app.player.state.collectAsStateWithLifecycle()
    val marks by app.actions.marks.collectAsStateWithLifecycle()
    // Like and repost follow the shared marks, so a like given in a list or the player shows here.
    val track: TrackOut = remember(detail, marks) { app.actions.withMarks(detail.asTrack()) }
    val comments by vm.comments.state.collectAsStateWithLifecycle()
    // replyTo holds the comment being answered, and null means a new top-level comment. It lives
    // here because the rows write it and the input reads it.
    var replyTo by remember { mutableStateOf<CommentOut?>(null) }
    val list = rememberLazyListState()
    // Getting near the end of the list calls vm.comments.loadMore, the same call the error row
    // uses as its retry.
    list.OnNearEnd { vm.comments.loadMore() }

    // The Box stacks the transparent top bar over the column, so the hero's gradient runs
    // underneath it.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the list all the height that CommentInput leaves, so the input
            // stays at the bottom instead of scrolling away with the comments.
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list) {
                item {
                    TrackHero(
                        color, app, detail, track, scope, vm,
                        playerState.value.trackId == detail.id, playerState, context,
                    )
                }
                item {
                    Text(
                        "Комментарии · ${formatCount(detail.comments)}",
                        modifier = Modifier.padding(start = 20.dp, top = 24.dp, bottom = 4.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                }
                // Items are keyed by comment id, so rows keep their state when new pages arrive.
                // Replies are drawn inside each block and are not separate items.
                items(comments.items, key = { it.id }) { c ->
                    // A reply to a reply goes to the top comment: replies are one level deep.
                    CommentBlock(c, vm, scope, app, onReply = { replyTo = c })
                }
                val error = comments.error
                // At most one trailing row is shown. Initial loading takes priority over an error,
                // and the empty text appears only when neither applies.
                when {
                    comments.isInitialLoading -> item { LoadingState() }
                    // Retry calls loadMore again; it does not reload the track.
                    error != null -> item { ErrorState(error, onRetry = { vm.comments.loadMore() }) }
                    comments.isEmpty -> item {
                        Text(
                            "Комментариев пока нет",
                            modifier = Modifier.padding(20.dp),
                            color = Sb.colors.textMuted,
                        )
                    }
                }
            }
            // onReplyDone clears replyTo. CommentInput calls it after a successful send and from
            // its cancel button.
            CommentInput(vm, app, scope, replyTo, onReplyDone = { replyTo = null })
        }
        // Because it is drawn after the Column, the bar sits on top of the hero. Its empty title
        // leaves the track name to the hero.
        ScreenTopBar("", transparent = true)
    }
}

/** Комментарий и его ответы (с отступом). */
@Composable
private fun CommentBlock(c: CommentOut, vm: TrackViewModel, scope: CoroutineScope, app: AppDeps, onReply: () -> Unit) {
    // The top comment is drawn without indent and each reply at 44dp. Replies of replies are not
    // iterated, so only one level ever shows.
    CommentRow(c, vm, scope, app, onReply, 0.dp)
    c.replies.forEach { CommentRow(it, vm, scope, app, onReply, 44.dp) }
}

@Composable
private fun CommentRow(
    c: CommentOut,
    vm: TrackViewModel,
    scope: CoroutineScope,
    app: AppDeps,
    onReply: () -> Unit,
    indent: Dp,
) {
    // The start padding adds the indent to the usual 20dp, so a reply's row starts at 64dp.
    Row(Modifier.fillMaxWidth().padding(start = 20.dp + indent, end = 12.dp, top = 10.dp)) {
        // Tapping the avatar opens the author's profile by slug.
        Box(Modifier.clickable { app.nav.user(c.author.slug) }) { Avatar(c.author.avatar, c.author.name, 36.dp) }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AuthorName(c.author.name, c.author.isVerified)
                Spacer(Modifier.width(6.dp))
                Text(formatRelative(c.createdAt), color = Sb.colors.textFaint, style = MaterialTheme.typography.labelSmall)
            }
            Text(c.text, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.padding(top = 4.dp)) {
                // Choosing a reply target requires a login. Sending also checks the login again.
                CommentAction("Ответить") { app.requireLogin(onReply) }
                // Only the author of a comment can delete it.
                if (c.isOwn) CommentAction("Удалить") { scope.launch { DeleteCommentAction(vm, c, app).run() } }
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Liking requires a login. The action then runs in the screen's remembered scope, so
            // it is cancelled if the screen leaves composition.
            IconButton(onClick = { app.requireLogin { scope.launch { LikeCommentAction(vm, c, app).run() } } }) {
                Icon(
                    if (c.isLiked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
                    "Лайк",
                    tint = if (c.isLiked) like else Sb.colors.textFaint,
                )
            }
            // At zero likes the count is hidden and only the heart remains.
            if (c.likes > 0) Text(formatCount(c.likes), color = Sb.colors.textFaint, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
private fun CommentAction(text: String, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier.clickable(onClick = onClick),
        color = Sb.colors.textMuted,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Поле комментария; при ответе над ним видно, кому отвечаем. */
@Composable
private fun CommentInput(
    vm: TrackViewModel,
    app: AppDeps,
    scope: CoroutineScope,
    replyTo: CommentOut?,
    onReplyDone: () -> Unit,
) {
    // The draft and the sending flag are remembered here. They survive changes to replyTo but are
    // lost when the input leaves composition.
    var text by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().background(Sb.colors.surface).padding(horizontal = 12.dp, vertical = 6.dp)) {
        // The banner appears only while replyTo is set. Its close button clears the target but
        // keeps the typed text.
        if (replyTo != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Ответ: ${replyTo.author.name}",
                    modifier = Modifier.weight(1f),
                    color = Sb.colors.textMuted,
                    style = MaterialTheme.typography.labelMedium,
                )
                IconButton(onClick = onReplyDone) { Icon(Icons.Rounded.Close, "Отменить ответ") }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // maxLines 4 lets the field grow to four lines and scroll after that.
            OutlinedTextField(
                text, { text = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("Комментарий") },
                maxLines = 4,
            )
            IconButton(
                enabled = text.isNotBlank() && !sending,
                onClick = {
                    app.requireLogin {
                        // sending is set before the launch, so the button turns off on this tap
                        // and not only once the coroutine starts.
                        sending = true
                        scope.launch {
                            // The text stays in the field when sending fails, so it can be sent again.
                            val error = vm.comment(text, replyTo?.id)
                            // The flag is cleared on both outcomes, so a failed send leaves the
                            // button usable again.
                            sending = false
                            if (error == null) {
                                text = ""
                                onReplyDone()
                            } else {
                                app.toast(error)
                            }
                        }
                    }
                },
            ) { Icon(Icons.AutoMirrored.Rounded.Send, "Отправить") }
        }
    }
}

/** Длительность и дата трека в шапке. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.TrackTags(detail: TrackDetailOut) {
    // The work is all in DetailMetaContent; this wrapper only puts it inside the caller's FlowRow
    // scope.
    DetailMetaContent(detail)
}

/** Счётчики трека и ссылка на его альбом. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FlowRowScope.TrackLinks(detail: TrackDetailOut, track: TrackOut) {
    val app = LocalApp.current
    StatPills(detail, track)
    // The album pill is added only when detail has an album, and tapping it opens that album by
    // id.
    detail.album?.let { album ->
        Pill(text = album.title, icon = Icons.Rounded.Album, compact = true, onClick = { app.nav.album(album.id) })
    }
}

/** Карточка автора с числом подписчиков и кнопкой подписки (своим трекам её нет). */
@Composable
fun AuthorCard(detail: TrackDetailOut, onFollow: () -> Unit) {
    val app = LocalApp.current
    val a = detail.author
    // Tapping the whole card opens the author's profile, while the follow button reports its own
    // taps through onFollow.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Sb.colors.card)
            .clickable { app.nav.user(a.slug) }
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Avatar(a.avatar, a.name, 44.dp)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            AuthorName(a.name, a.isVerified)
            // Both the number and the word form come from authorFollowers, so they always agree.
            Text(
                "${formatCount(detail.authorFollowers)} " +
                    plural(detail.authorFollowers, "подписчик", "подписчика", "подписчиков"),
                color = Sb.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The follow button is hidden on the user's own track. Its state comes from detail, not
        // from the shared marks.
        if (!detail.isOwn) FollowButton(following = detail.isFollowing, onClick = onFollow, compact = true)
    }
}

/** Значок с подписью в панели действий трека; [tint] null — обычный цвет. */
@Composable
fun ActionIcon(icon: ImageVector, label: String, tint: Color? = null, onClick: () -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null tint falls back to white.
        Icon(icon, null, Modifier.size(26.dp), tint ?: Color.White)
        Text(label, color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/** Мелкая подпись шапки со значком: длительность, дата. */
@Composable
fun HeroMeta(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Over white, the icon uses 0.7 alpha and the text 0.8.
        Icon(icon, null, Modifier.size(14.dp), Color.White.copy(alpha = 0.7f))
        Spacer(Modifier.width(4.dp))
        Text(text, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
    }
}

/** Жанр трека; нажатие открывает страницу жанра. */
@Composable
fun GenreChip(name: String, onClick: () -> Unit) {
    // RoundedCornerShape(50) means a 50 percent corner, so the chip is a pill at any width.
    Text(
        name,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White.copy(alpha = 0.14f))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelMedium,
    )
}
