package com.gardelix.app.ui.blog

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.BlogCategoryOut
import com.gardelix.app.data.api.PostDetailOut
import com.gardelix.app.data.api.PostOut
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.common.Paged
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.components.Cover
import com.gardelix.app.ui.components.formatDate
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/**
 * Экраны блога: лента статей (фильтр по категориям + пагинация) и чтение
 * статьи (WebView с html контента). Список статей — общий рецепт [Paged],
 * чтение — общий рецепт [Load].
 */

// ── Лента статей ───────────────────────────────────────────────────────────

@Composable
fun BlogScreen(vm: BlogViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val categories by vm.categories.collectAsStateWithLifecycle()
    val category by vm.category.collectAsStateWithLifecycle()
    val feed by vm.posts.state.collectAsStateWithLifecycle()

    val list = rememberLazyListState()
    // The same LazyListState is passed to the LazyColumn below, so OnNearEnd watches the scroll
    // position the user actually moves and calls loadMore on the shared paged source.
    list.OnNearEnd { vm.posts.loadMore() }

    Column(Modifier.fillMaxSize()) {
        ScreenTopBar(title = "Блог")

        LazyColumn(
            state = list,
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The content padding has no vertical part, so this spacer and the trailing one supply
            // the top and bottom gaps instead.
            item { Spacer(Modifier.height(4.dp)) }

            // The chip row is emitted only once categories exist, so a lone «Все» chip never shows
            // before they arrive.
            if (categories.isNotEmpty()) item {
                // Первый чип — «Все»: сбрасывает фильтр по категории (пустой slug выбирает null,
                // как при открытии экрана).
                val all = BlogCategoryOut("", "Все")
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(bottom = 4.dp),
                ) {
                    // Keys are slugs, and the synthetic «Все» chip takes the empty slug, so no
                    // real category may use it. A chip is active when the selected category, with
                    // null mapped to "", equals its slug: null lights «Все», and "soil" lights
                    // only the chip whose slug is "soil".
                    items(listOf(all) + categories, key = { it.slug }) { c ->
                        val active = (category ?: "") == c.slug
                        val shape = RoundedCornerShape(50)
                        // On click, ifEmpty turns the «Все» chip's empty slug back into null, so
                        // selecting it clears the filter instead of filtering by "".
                        Text(
                            c.name,
                            color = if (active) Color.White else Sb.colors.textMuted,
                            style = MaterialTheme.typography.labelSmall,
                            modifier = Modifier
                                .clip(shape)
                                .background(if (active) accent else Sb.colors.card)
                                .border(1.dp, if (active) Color.Transparent else Sb.colors.border, shape)
                                .clickable { vm.select(c.slug.ifEmpty { null }) }
                                .padding(horizontal = 14.dp, vertical = 9.dp),
                        )
                    }
                }
            }

            // Posts are keyed by id, so items keep their identity as pages are appended.
            items(feed.items, key = { it.id }) { post ->
                PostCard(post, onClick = { app.nav.blogPost(post.id) })
            }
            // Loading, error and empty states are separate trailing items after the loaded posts,
            // so a page that fails or is still loading shows beneath the posts already fetched.
            if (feed.loading) item { LoadingState() }
            // Retry goes to the paged source rather than the screen, so the posts already loaded
            // stay in the list.
            feed.error?.let { msg ->
                item { ErrorState(msg, { vm.posts.retry() }) }
            }
            // The empty-state text mentions a category, but it shows whenever the feed reports
            // isEmpty, including with no filter.
            if (feed.isEmpty) item {
                Text(
                    "Пока нет статей в этой категории.",
                    color = Sb.colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Bottom spacer pairs with the top one, since the list's vertical content padding is
            // zero.
            item { Spacer(Modifier.height(8.dp)) }
        }
    }
}

/**
 * The card gets zero padding so the cover runs edge to edge, and the inner column adds its own
 * 14dp around the text.
 */
@Composable
private fun PostCard(p: PostOut, onClick: () -> Unit) {
    SbCard(Modifier.fillMaxWidth(), onClick = onClick, padding = PaddingValues(0.dp)) {
        Column {
            // The cover and its 16:9 box appear only when the post has a cover URL, so posts
            // without one start directly with the category label.
            p.cover?.let { c -> Cover(c, Modifier.fillMaxWidth().aspectRatio(16f / 9f), 0.dp) }
            Column(Modifier.padding(14.dp)) {
                Text(
                    p.category.name.uppercase(),
                    color = accent,
                    style = MaterialTheme.typography.labelSmall,
                )
                Spacer(Modifier.height(4.dp))
                Text(p.title, color = Sb.colors.text, style = MaterialTheme.typography.titleMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                // A blank excerpt skips both the text and its spacer, so no empty gap is left
                // between title and footer.
                if (p.excerpt.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(p.excerpt, color = Sb.colors.textMuted, style = MaterialTheme.typography.bodySmall, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
                Spacer(Modifier.height(8.dp))
                // The footer joins the formatted publish date and reading time in minutes, e.g.
                // "<date> · 5 мин чтения".
                Text(
                    "${formatDate(p.publishAt)} · ${p.readingTime} мин чтения",
                    color = Sb.colors.textFaint,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

// ── Чтение статьи ──────────────────────────────────────────────────────────

@Composable
fun BlogPostScreen(vm: BlogPostViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val state by vm.post.collectAsStateWithLifecycle()
    // post is non-null only in the Ready state, so the top bar falls back to «Статья» and hides
    // sharing while loading or after an error.
    val post = (state as? Load.Ready)?.data

    Column(Modifier.fillMaxSize()) {
        // Топбар: категория статьи + «Поделиться».
        ScreenTopBar(
            title = post?.category?.name ?: "Статья",
            actions = {
                if (post != null) {
                    // Shares the post title together with its shareUrl through the app navigator.
                    IconButton(onClick = { app.nav.share(post.title, post.shareUrl) }) {
                        Icon(Icons.Outlined.Share, contentDescription = "Поделиться", tint = Sb.colors.text)
                    }
                }
            },
        )

        // Retry on error calls vm.refresh, which is expected to move the state back through
        // Loading toward Ready.
        when (val s = state) {
            Load.Loading -> LoadingState()
            is Load.Error -> ErrorState(s.message, { vm.refresh() })
            is Load.Ready -> ArticleView(s.data)
        }
    }
}

@Composable
private fun ArticleView(post: PostDetailOut) {
    val app = LocalApp.current
    val c = Sb.colors
    // The HTML is rebuilt only when the article or the palette changes, so a theme switch
    // regenerates the page with new colors.
    val html = remember(post, c) { articleHtml(post, c.background, c.text, c.textMuted, c.card, c.border) }
    // An empty path gives the site root. It is used as the base URL, so relative image and link
    // URLs inside the article content resolve against the site.
    val base = app.siteUrl("")

    // factory creates the WebView once. update calls loadDataWithBaseURL each time it runs, so new
    // html reloads the page in the same view.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                // The view's background matches the page body color, so the area looks the same
                // before the HTML is painted.
                setBackgroundColor(c.background.toArgb())
                settings.javaScriptEnabled = false
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                        val uri = request.url
                        // Внутренние ссылки app://post/{id} открывают статью в приложении.
                        if (uri.scheme == "app" && uri.host == "post") {
                            uri.lastPathSegment?.toIntOrNull()?.let { app.nav.blogPost(it) }
                            return true
                        }
                        return false
                    }
                }
            }
        },
        update = { it.loadDataWithBaseURL(base, html, "text/html", "utf-8", null) },
    )
}

// ── HTML статьи ────────────────────────────────────────────────────────────

private fun Color.css(): String =
    "#%06X".format(toArgb() and 0xFFFFFF)

/**
 * Ampersands are replaced first; otherwise the entities added by later replaces would be escaped
 * again. Example: "a<b & c" becomes "a&lt;b &amp; c". Double quotes are escaped because every
 * attribute built here is double-quoted.
 */
private fun String.esc(): String =
    replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/**
 * Собирает полноценную HTML-страницу статьи. Контент ([PostDetailOut.content])
 * — уже HTML, его встраиваем как есть; теги, FAQ и связанные статьи рендерим сами.
 */
private fun articleHtml(
    p: PostDetailOut,
    bg: Color, text: Color, muted: Color, card: Color, border: Color,
): String {
    // The fully qualified name is needed because this local val shadows the imported accent. css()
    // masks off alpha with 0xFFFFFF, so ARGB 0x80FF8800 becomes "#FF8800" and CSS never sees
    // transparency.
    val accent = com.gardelix.app.ui.theme.accent.css()
    return buildString {
        // The stylesheet is filled in with the given palette at build time, so the page follows
        // the app theme with no script. trimIndent strips the source indentation from the emitted
        // text.
        append(
            """
            <!doctype html><html lang="ru"><head><meta charset="utf-8">
            <meta name="viewport" content="width=device-width, initial-scale=1">
            <style>
            :root { color-scheme: light dark; }
            body { margin: 0; padding: 4px 20px 32px; background: ${bg.css()}; color: ${text.css()};
                   font: 16px/1.65 'Inter', Roboto, system-ui, sans-serif; word-wrap: break-word; }
            h1 { font-size: 26px; line-height: 1.25; margin: 8px 0 8px; }
            h2 { font-size: 21px; line-height: 1.3; margin: 28px 0 10px; }
            h3 { font-size: 18px; margin: 22px 0 8px; }
            p, ul, ol { margin: 0 0 14px; }
            a { color: $accent; text-decoration: none; }
            img, video, iframe { max-width: 100%; height: auto; border-radius: 14px; }
            .cover { width: 100%; aspect-ratio: 16/9; object-fit: cover; border-radius: 18px; margin: 4px 0 14px; }
            .meta { color: ${muted.css()}; font-size: 13px; margin-bottom: 18px; }
            .cat { color: $accent; font-size: 12px; font-weight: 600; letter-spacing: .06em; text-transform: uppercase; }
            blockquote { margin: 0 0 14px; padding: 10px 16px; border-left: 3px solid $accent; background: ${card.css()};
                         border-radius: 0 12px 12px 0; color: ${muted.css()}; }
            pre, code { background: ${card.css()}; border-radius: 8px; padding: 2px 6px; font-size: 14px; }
            pre { padding: 12px; overflow-x: auto; }
            table { width: 100%; border-collapse: collapse; margin-bottom: 14px; font-size: 14px; display: block; overflow-x: auto; }
            th, td { border: 1px solid ${border.css()}; padding: 8px; text-align: left; }
            hr { border: 0; border-top: 1px solid ${border.css()}; margin: 24px 0; }
            .tags { margin: 22px 0 6px; }
            .tag { display: inline-block; padding: 5px 12px; margin: 0 6px 6px 0; border-radius: 99px; background: ${card.css()};
                   border: 1px solid ${border.css()}; font-size: 13px; color: ${muted.css()}; }
            .box { background: ${card.css()}; border: 1px solid ${border.css()}; border-radius: 18px; padding: 4px 16px; margin: 18px 0; }
            .faq h3 { font-size: 16px; margin: 14px 0 4px; }
            .faq p { color: ${muted.css()}; }
            .rel a { display: block; padding: 12px 0; color: ${text.css()}; border-bottom: 1px solid ${border.css()}; font-weight: 600; }
            .rel a:last-child { border-bottom: 0; }
            .rel span { display: block; color: ${muted.css()}; font-weight: 400; font-size: 13px; }
            </style></head><body>
            """.trimIndent()
        )

        // Every text field from the post goes through esc before insertion, while numeric fields
        // such as readingTime and views are written as they are.
        append("<div class=\"cat\">${p.category.name.esc()}</div>")
        append("<h1>${p.title.esc()}</h1>")
        append(
            "<div class=\"meta\">${formatDate(p.publishAt).esc()} · ${p.readingTime} мин чтения · ${p.views} просмотров</div>"
        )
        // The cover URL is escaped because it sits inside a double-quoted src attribute. A post
        // without a cover emits no img element.
        p.cover?.let { append("<img class=\"cover\" src=\"${it.esc()}\" alt=\"\">") }

        // Тело статьи — готовый html, встраивается без экранирования.
        append(p.content)

        // The tags block is emitted only for a non-empty list, and each tag is rendered as "#name"
        // in its own pill.
        if (p.tags.isNotEmpty()) {
            append("<div class=\"tags\">")
            p.tags.forEach { append("<span class=\"tag\">#${it.esc()}</span>") }
            append("</div>")
        }

        // Questions and answers are escaped, so FAQ text always renders as plain text and never as
        // markup.
        if (p.faq.isNotEmpty()) {
            append("<div class=\"box faq\"><h2>Частые вопросы</h2>")
            p.faq.forEach { f -> append("<h3>${f.q.esc()}</h3><p>${f.a.esc()}</p>") }
            append("</div>")
        }

        if (p.related.isNotEmpty()) {
            append("<h2>Читайте также</h2><div class=\"box rel\">")
            p.related.forEach { r ->
                // Внутренняя ссылка — app://post/{id}: ловится WebViewClient статьи.
                append(
                    "<a href=\"app://post/${r.id}\">${r.title.esc()}" +
                        "<span>${r.category.name.esc()} · ${r.readingTime} мин</span></a>"
                )
            }
            append("</div>")
        }

        // This closes the body and html tags opened in the head template above.
        append("</body></html>")
    }
}
