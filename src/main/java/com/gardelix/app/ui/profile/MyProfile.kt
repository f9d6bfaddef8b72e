/*
 * Renders the account area of the app: a sectioned menu for a signed-in user, a guest landing
 * screen, a paged followers or following list, a three-tab activity feed and a period-based
 * statistics screen. Each screen takes navigation and auth from the LocalApp composition local and
 * gets its data from a Hilt view model. The screens call load whenever their key (slug and kind,
 * tab index or period) changes, then render the Loading, Error or Ready state that comes back.
 * MenuRow is the clickable row that every list here uses.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Article
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.automirrored.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.IconTile
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.OutlineButton
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.components.GardelixLogo
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.danger
import com.gardelix.app.ui.theme.success

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Экран профиля: гостю — приглашение войти, вошедшему — меню аккаунта.
 */
@Composable
fun ProfileScreen() {
    // The app object from the composition local supplies both the auth flows read here and every
    // navigation call made by the rows below.
    val app = LocalApp.current
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // menu picks up changes to the profile and unread count only while the screen is visible.
    val me by app.auth.me.collectAsStateWithLifecycle()
    val unread by app.auth.unread.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // The delegated `me` is copied into a plain local so that the null check below can smart-cast
    // it; a delegated property cannot be smart-cast.
    val user = me
    // Either condition is enough to show the guest screen. For example, a session that counts as
    // logged in but has no loaded profile yet still shows GuestProfile.
    if (!app.isLoggedIn || user == null) {
        GuestProfile()
        return
    }
    // The list is a flat run of items in which each section is a muted heading Text followed by
    // its MenuRows. Reordering items changes only the visual order.
    LazyColumn(
        Modifier
            .fillMaxSize()
            .statusBarsPadding(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement =
            Arrangement.spacedBy(
                12.dp,
            ),
    ) {
        item {
            Text("Профиль", style = MaterialTheme.typography.headlineSmall, color = Sb.colors.text)
        }
        item {
            // Opens the signed-in user's own public page through the same route that other users'
            // profiles use, keyed by slug.
            MenuRow(Icons.Rounded.Person, user.name, "Открыть профиль", onClick = { app.nav.user(user.slug) })
        }
        // This reminder row appears only while the address is unverified. Tapping it goes to the
        // login route, and the danger tint sets it apart from the accent rows.
        if (!user.emailVerified) {
            item {
                MenuRow(
                    Icons.Rounded.Email,
                    "Подтвердите почту",
                    "Письмо со ссылкой уже отправлено",
                    tint = danger,
                    onClick = { app.nav.login() },
                )
            }
        }
        item {
            Text("Кошелёк", style = MaterialTheme.typography.titleMedium, color = Sb.colors.textMuted)
        }
        item {
            // This row and the history row below both open the same wallet route.
            MenuRow(Icons.Rounded.AccountBalanceWallet, "Баланс и тарифы", null, onClick = { app.nav.wallet() })
        }
        item {
            MenuRow(Icons.AutoMirrored.Rounded.ReceiptLong, "История операций", null, onClick = { app.nav.wallet() })
        }
        item { GameItem(app) }
        item {
            Text("Музыка", style = MaterialTheme.typography.titleMedium, color = Sb.colors.textMuted)
        }
        item {
            MenuRow(Icons.Rounded.LibraryMusic, "Мои треки", null, onClick = { app.nav.tab("library") })
        }
        item {
            // The unread count goes into the badge, and MenuRow hides the pill when the count is
            // zero.
            MenuRow(Icons.Rounded.Notifications, "Уведомления", null, badge = unread, onClick = { app.nav.notifications() })
        }
        item {
            MenuRow(Icons.Rounded.Favorite, "Активность", null, onClick = { app.nav.activity() })
        }
        item {
            Text("Сообщество", style = MaterialTheme.typography.titleMedium, color = Sb.colors.textMuted)
        }
        item {
            MenuRow(Icons.Rounded.BarChart, "Статистика", null, onClick = { app.nav.statistics() })
        }
        item {
            MenuRow(Icons.Rounded.People, "Подписчики", null, onClick = { app.nav.follows(user.slug, "followers") })
        }
        item {
            MenuRow(Icons.Rounded.PersonAdd, "Подписки", null, onClick = { app.nav.follows(user.slug, "following") })
        }
        item { ChatItem(app) }
        item {
            Text("Полезное", style = MaterialTheme.typography.titleMedium, color = Sb.colors.textMuted)
        }
        item {
            MenuRow(Icons.Rounded.CloudDownload, "Скачанное", "Доступно без интернета", onClick = { app.nav.offline() })
        }
        item {
            MenuRow(Icons.AutoMirrored.Rounded.Article, "Блог и гайды", null, onClick = { app.nav.blog() })
        }
        item {
            Text("Аккаунт", style = MaterialTheme.typography.titleMedium, color = Sb.colors.textMuted)
        }
        item {
            MenuRow(Icons.Rounded.Settings, "Настройки", null, onClick = { app.nav.settings() })
        }
        item {
            MenuRow(
                Icons.AutoMirrored.Rounded.Logout,
                "Выйти",
                null,
                tint = danger,
                onClick = { scope.launch { app.auth.logout() } },
            )
        }
        item { HorizontalDivider() }
        // The last item reserves MINI_PLAYER_INSET of empty height at the bottom of the list.
        item { Spacer(Modifier.height(MINI_PLAYER_INSET)) }
    }
}

/**
 * Draws one clickable card: an icon tile, a title, an optional subtitle, an optional count pill
 * and a trailing arrow. The tint defaults to accent and colours only the icon tile. The profile
 * menu, follows list, activity feed and statistics lists all reuse it.
 */
@Composable
fun MenuRow(
    icon: ImageVector,
    title: String,
    subtitle: String?,
    tint: Color = accent,
    badge: Int = 0,
    onClick: () -> Unit,
) {
    SbCard(
        onClick = onClick,
        modifier =
            Modifier
                .fillMaxWidth(),
        padding = PaddingValues(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconTile(icon, size = 42.dp, tint = tint)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column all the leftover width, which keeps the badge and
            // arrow pinned to the right edge however long the title is.
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.titleSmall,
                    color = Sb.colors.text,
                )
                // Only a null subtitle drops the second line. An empty string still lays out an
                // empty Text.
                if (subtitle != null) {
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = Sb.colors.textMuted,
                    )
                }
            }
            // A badge of zero or below shows no pill. Positive counts pass through formatCount
            // before they are displayed.
            if (badge >
                0
            ) {
                Pill(formatCount(badge), active = true)
            }
            // The arrow has a null content description because it is decorative; the row's click
            // already carries the action.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                null,
                tint = Sb.colors.textFaint,
            )
        }
    }
}

/**
 * Vertically centred landing screen for visitors. Besides the sign-in button, it offers the
 * wallet, blog and offline routes, none of which need a session here.
 */
@Composable
private fun GuestProfile() {
    val app = LocalApp.current
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        GardelixLogo()
        Spacer(Modifier.height(20.dp))
        // Only the closing phrase is wrapped in an accent-coloured span, so the headline reads as
        // one sentence with a highlighted ending.
        val headline =
            buildAnnotatedString {
                append(
                    "Создавай песни и музыку с нейросетью ",
                )
                withStyle(
                    SpanStyle(
                        color =
                            accent,
                    ),
                ) { append("в один клик") }
            }
        Text(
            headline,
            style = MaterialTheme.typography.headlineMedium,
            color = Sb.colors.text,
            textAlign =
                TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            "Войдите, чтобы создавать треки, " +
                "собирать плейлисты, подписываться на авторов и получать токены",
            style = MaterialTheme.typography.bodyMedium,
            color = Sb.colors.textMuted,
            textAlign =
                TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // This is the only entry to the login route on the guest screen; it fills the width like
        // the buttons below it.
        AccentButton("Войти или зарегистрироваться", onClick = { app.nav.login() }, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(10.dp))
        OutlineButton(
            "Тарифы",
            onClick = { app.nav.wallet() },
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(10.dp))
        OutlineButton(
            "Блог и гайды",
            onClick = {
                app.nav.blog()
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // Офлайн-библиотека — путь в скачанное без входа
        Spacer(Modifier.height(10.dp))
        // Unlike the other outline buttons, this one passes an icon to match the download row in
        // the signed-in menu.
        OutlineButton(
            "Скачанное — без интернета",
            onClick = {
                app.nav.offline()
            },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.CloudDownload,
        )
    }
}

/**
 * Список подписчиков или подписок автора.
 */
@Composable
fun FollowsScreen(
    slug: String,
    kind: String,
    vm: FollowsViewModel = hiltViewModel(),
) {
    // Keying the effect on slug and kind restarts the load only when one of them changes.
    // Recomposition with the same pair does not reload.
    LaunchedEffect(slug, kind) { vm.load(slug, kind) }
    val state by vm.pager.state.collectAsStateWithLifecycle()
    val list = rememberLazyListState()
    // Ties the list's scroll state to the pager, so reaching the end of the list asks for the next
    // page.
    list.OnNearEnd { vm.pager.loadMore() }
    Column(
        Modifier
            .fillMaxSize(),
    ) {
        // Only the exact string "followers" picks that title. Every other kind value, including
        // "following", is shown as subscriptions.
        ScreenTopBar(
            title =
                if (kind ==
                    "followers"
                ) {
                    "Подписчики"
                } else {
                    "Подписки"
                },
        )
        LazyColumn(state = list) {
            // Author ids serve as lazy-list keys, which keeps rows stable while pages are
            // appended. LazyColumn requires keys to be unique within the list.
            items(
                state.items,
                key = { it.id },
            ) { author ->
                val app = LocalApp.current
                MenuRow(Icons.Rounded.Person, author.name, null, onClick = { app.nav.user(author.slug) })
            }
            // The spinner item comes after the loaded authors, so it sits at the tail during the
            // first load and during each later page load.
            if (state.loading) {
                item {
                    Box(
                        Modifier.fillMaxWidth(
                            ).padding(
                            16.dp,
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = accent, strokeWidth = 2.dp, modifier = Modifier.size(26.dp))
                    }
                }
            }
            // fillParentMaxHeight is available only inside a lazy item scope. It stretches the
            // empty message to the list's visible height so the message is centred on screen.
            if (state.isEmpty) {
                item {
                    Box(
                        Modifier.fillParentMaxHeight(
                            ).fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        EmptyState(
                            Icons.Rounded.People,
                            if (kind == "followers") "Подписчиков пока нет" else "Подписок пока нет",
                        )
                    }
                }
            }
            // Any error on the pager state adds a full-height error item whose retry calls refresh
            // on the pager rather than loadMore.
            state.error?.let { err ->
                item {
                    ErrorState(
                        err,
                        onRetry = { vm.pager.refresh() },
                        Modifier.fillParentMaxHeight(),
                    )
                }
            }
        }
    }
}

/**
 * Активность: три вкладки.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ActivityScreen(vm: ActivityViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // rememberSaveable keeps the selected tab index across configuration changes, so the same tab
    // is reloaded afterwards.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Each tab change starts a load for that index, and the state shown is whatever vm.state
    // returns for the current index.
    LaunchedEffect(tab) { vm.load(tab) }
    val state by vm.state(tab).collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize(),
    ) {
        ScreenTopBar(title = "Активность")
        FlowRow(
            Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The position of each label is the tab index passed to the view model: 0, 1 or 2.
            listOf("Лайки мне", "Мои лайки", "Комментарии").forEachIndexed { i, label ->
                Pill(label, active = tab == i, onClick = { tab = i })
            }
        }
        when (val s = state) {
            is Load.Loading -> LoadingState()
            is Load.Error -> ErrorState(s.message, null)
            is Load.Ready -> {
                if (s.data.isEmpty()) {
                    EmptyState(Icons.Rounded.Favorite, "Здесь пока пусто")
                } else {
                    LazyColumn {
                        // The key joins type, targetId, createdAt and the user id with no
                        // separator. For example, type "like", targetId 5, createdAt "t" and user
                        // id 9 give "like5t9". With no user, the string "null" is appended
                        // instead.
                        items(s.data.size, key = { index ->
                            val item = s.data[index]
                            "%s%s%s%s".format(item.type, item.targetId, item.createdAt, item.user?.id)
                        }) { idx ->
                            val item = s.data[idx]
                            // A missing user leaves the title empty, the raw createdAt string is
                            // shown as the subtitle, and a tap opens the track with targetId.
                            MenuRow(
                                Icons.Rounded.Favorite,
                                item.user?.name ?: "",
                                item.createdAt,
                                onClick = { app.nav.track(item.targetId) },
                            )
                        }
                        item { Spacer(Modifier.height(MINI_PLAYER_INSET)) }
                    }
                }
            }
        }
    }
}

/**
 * Статистика за выбранный период.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun StatisticsScreen(vm: StatisticsViewModel = hiltViewModel()) {
    val app = LocalApp.current
    // The period key is saved across configuration changes and starts at "week". It must be one of
    // the four keys listed in the pills below.
    var period by rememberSaveable { mutableStateOf("week") }
    // Changing the period reloads the stats, and the error retry below calls load with the same
    // saved period.
    LaunchedEffect(period) { vm.load(period) }
    val state by vm.stats.collectAsStateWithLifecycle()
    Column(
        Modifier
            .fillMaxSize(),
    ) {
        ScreenTopBar(title = "Статистика")
        FlowRow(
            Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            listOf("day" to "День", "week" to "Неделя", "month" to "Месяц", "all" to "Всё время").forEach { (k, label) ->
                Pill(label, active = period == k, onClick = { period = k })
            }
        }
        when (val s = state) {
            is Load.Loading -> LoadingState()
            is Load.Error -> ErrorState(s.message, onRetry = { vm.load(period) })
            is Load.Ready -> {
                val data = s.data
                // Each section is read defensively: a missing key or a non-array value becomes an
                // empty list. However, .jsonObject throws IllegalArgumentException if an element
                // is not an object.
                val metrics = (data["metrics"] as? JsonArray ?: emptyList()).map { it.jsonObject }
                val top = (data["top_tracks"] as? JsonArray ?: emptyList()).map { it.jsonObject }
                val achievements = data["achievements"] as? JsonObject
                val fans = (data["fans"] as? JsonArray ?: emptyList()).map { it.jsonObject }
                // jsonPrimitive throws if the value is an object or array. A JSON null yields a
                // null label, and that label is then left off the metric change text.
                val compare = data["compare_label"]?.jsonPrimitive?.contentOrNull
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Metrics are laid out two per row. For example, five metrics give rows of 2,
                    // 2 and 1, and the spacer fills the empty half of a lone last card so it keeps
                    // half width.
                    items(metrics.chunked(2)) { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            row.forEach { m -> MetricCard(m, compare, Modifier.weight(1f)) }
                            if (row.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                    if (top.isNotEmpty()) {
                        item {
                            Text("Топ треков", style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
                        }
                        items(top) { t ->
                            val id = t["id"]?.jsonPrimitive?.intOrNull
                            MenuRow(
                                Icons.Rounded.MusicNote,
                                t["title"]?.jsonPrimitive?.contentOrNull ?: "",
                                null,
                                onClick = { id?.let { app.nav.track(it) } },
                            )
                        }
                    }
                    if (fans.isNotEmpty()) {
                        item {
                            Text("Главные фанаты", style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
                        }
                        items(fans) { f ->
                            val fanSlug = f["slug"]?.jsonPrimitive?.contentOrNull
                            MenuRow(
                                Icons.Rounded.Person,
                                f["name"]?.jsonPrimitive?.contentOrNull ?: "",
                                null,
                                onClick = { fanSlug?.let { app.nav.user(it) } },
                            )
                        }
                    }
                    if (achievements != null) {
                        item {
                            Text("Достижения", style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
                        }
                        // Only keys whose value parses as an integer survive, in this fixed order.
                        // For example, achievements holding tracks_created 4 and contest_wins 1
                        // yield two facts that share one row.
                        val facts =
                            listOf(
                                "tracks_created" to "треков создано",
                                "tracks_published" to "опубликовано",
                                "music_minutes" to "минут музыки",
                                "followers_total" to "подписчиков",
                                "contest_wins" to "побед в «Треке дня»",
                                "contest_prizes" to "токенов призов",
                            ).mapNotNull { (key, label) ->
                                achievements[key]?.jsonPrimitive?.intOrNull?.let { it to label }
                            }
                        // Uses the same two-per-row layout as the metrics, with a weighted spacer
                        // padding out an odd last fact.
                        items(facts.chunked(2)) { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                row.forEach { (value, label) ->
                                    SbCard(modifier = Modifier.weight(1f), padding = PaddingValues(14.dp)) {
                                        Column {
                                            Text(
                                                formatCount(value),
                                                style = MaterialTheme.typography.titleLarge,
                                                color = Sb.colors.text,
                                            )
                                            Text(
                                                label,
                                                style = MaterialTheme.typography.labelMedium,
                                                color = Sb.colors.textMuted,
                                            )
                                        }
                                    }
                                }
                                if (row.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                    item { Spacer(Modifier.height(MINI_PLAYER_INSET)) }
                }
            }
        }
    }
}

@Composable
private fun MetricCard(
    m: JsonObject,
    compare: String?,
    modifier: Modifier,
) {
    // A missing or non-integer value shows as 0. For example, "12.5" fails intOrNull and falls
    // back to 0.
    val value = m["value"]?.jsonPrimitive?.intOrNull ?: 0
    // The change is read as a double, and a missing change hides the percentage line entirely.
    val change = m["change"]?.jsonPrimitive?.doubleOrNull
    SbCard(modifier = modifier, padding = PaddingValues(14.dp)) {
        Column {
            Text(
                m["label"]?.jsonPrimitive?.contentOrNull ?: "",
                style = MaterialTheme.typography.labelMedium,
                color = Sb.colors.textMuted,
            )
            Text(
                formatCount(value),
                style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.ExtraBold),
                color = Sb.colors.text,
            )
            // toInt truncates toward zero, so 12.7 shows "+12%" in success colour and -3.9 shows
            // "-3%" in danger colour. A value of -0.4 shows "0%" in danger colour because only
            // values of zero or above get the plus sign. When present, the compare label follows
            // after a space.
            if (change != null) {
                // Изменение к прошлому периоду, целые проценты
                Text(
                    (if (change >= 0.0) "+" else "") + change.toInt() + "%" + (compare?.let { " $it" } ?: ""),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (change >= 0.0) success else danger,
                    maxLines = 1,
                )
            }
        }
    }
}
