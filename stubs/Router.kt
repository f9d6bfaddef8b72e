// Stand-in for the Gardelix backend (tests only): the table of GardelixApi calls (method + path
// under api/v1/) and their handlers, each answering from StubState and the request.
package com.gardelix.stubs

import com.gardelix.app.data.api.*
import java.time.OffsetDateTime
import kotlin.random.Random
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import okhttp3.mockwebserver.MockResponse

/**
 * Answers requests by trying each registered route in the order it was added in init: a route
 * matches when the method and the number of slash-separated segments agree, and every fixed
 * segment is equal, while each {name} segment captures its value into the call's path parameters.
 * The first matching handler runs with the Call as receiver; a null result becomes a 204 response
 * and anything else becomes a JSON body, while a request that matches no route throws the 404
 * Fail. Handlers read and change the shared StubState and report errors by throwing Fail.
 * chatFrame applies the typing, read and reaction frames from the chat socket.
 */
class Router(private val st: StubState) {
    private class Route(val method: String, val segs: List<String>, val h: Call.() -> JsonElement?)
    private val routes = mutableListOf<Route>()
    private fun on(method: String, path: String, h: Call.() -> JsonElement?) { routes += Route(method, path.split('/'), h) }
    private inline fun <reified T> T.js(): JsonElement = J.encodeToJsonElement(this)

    fun answer(c: Call, seg: List<String>): MockResponse {
        for (r in routes) {
            if (r.method != c.req.method || r.segs.size != seg.size) continue
            val p = mutableMapOf<String, String>()
            if (!r.segs.indices.all { i -> r.segs[i].let { s -> if (s.startsWith("{")) { p[s.trim('{', '}')] = seg[i]; true } else s == seg[i] } }) continue
            c.p = p
            val out = r.h(c) ?: return MockResponse().setResponseCode(204)
            return MockResponse().setHeader("Content-Type", "application/json").setBody(out.toString())
        }
        nf("Путь")
    }

    private fun <T> List<T>.pg(page: Int, per: Int = 20) = drop((page - 1) * per).take(per) to (size > page * per)
    private fun trackPage(l: List<Track>, v: User?, page: Int, per: Int = 20) = l.pg(page, per).let { (items, more) ->
        TrackPage(items.map { st.trackOut(it, v) }, page, more).js()
    }
    private fun albumPage(l: List<Album>, v: User?, page: Int) = l.pg(page).let { (items, more) ->
        AlbumPage(items.map { st.albumOut(it, v) }, page, more).js()
    }
    private fun userPage(l: List<User>, page: Int) = l.pg(page).let { (items, more) -> UserPage(items.map(st::author), page, more).js() }
    private fun nf(what: String): Nothing = throw Fail(404, "$what: не найдено", "not_found")
    private fun bad(detail: String, field: String? = null): Nothing =
        throw Fail(400, detail, "validation", field?.let { mapOf(it to detail) } ?: emptyMap())
    private fun validEmail(e: String) = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(e)
    private fun slugError(s: String, u: User?) = when {
        !Regex("[a-z0-9_-]{3,30}").matches(s) -> "3–30 символов: латиница в нижнем регистре, цифры, - и _"
        st.users.values.any { it.slug == s && it.id != u?.id } -> "Этот адрес уже занят"
        else -> null
    }
    private fun followers(u: User) = st.follows.keys.count { it.second == u.id }
    private fun owned(u: User, id: Int) = st.track(id, u).also { st.own(it.owner, u) }
    private fun comment(id: Int) = st.comments[id] ?: nf("Комментарий")
    private fun playlist(id: Int) = st.playlists[id] ?: nf("Плейлист")
    private fun ownAlbum(u: User, id: Int) = st.album(id, u).also { st.own(it.owner, u) }
    private fun ownPlaylist(u: User, id: Int) = playlist(id).also { st.own(it.owner, u) }
    /** The backend keeps a user's liked tracks in their default playlist («Любимое»). */
    private fun favourites(u: User) = st.playlists.values.first { it.owner == u.id && it.isDefault }.tracks
    private fun dialog(u: Int, id: Int) = st.dialogs[id]?.takeIf { u == it.a || u == it.b } ?: nf("Диалог")
    private fun writable(u: Int, id: Int) = dialog(u, id).also {
        if (st.blocked(it.a, it.b)) throw Fail(403, "Переписка недоступна: пользователь заблокирован", "blocked")
    }
    private fun message(u: Int, id: Int) = st.messages[id]?.takeIf { dialog(u, it.dialog).id > 0 && st.visibleTo(it, u) }
        ?: throw Fail(404, "Сообщение не найдено", "not_found")
    private fun ownMessage(u: Int, id: Int) = message(u, id).also { if (it.sender != u) throw Fail(403, "Это не ваше сообщение", "forbidden") }

    private fun act(type: String, t: Track, who: User?, text: String?, at: Long) =
        at to ActivityOut(type, t.id, t.title, st.abs(t.cover), st.ownerOf(t), who?.let(st::author), text, iso(at))

    private fun methods(u: User): LoginMethodsOut {
        val n = (if (u.email.isNotEmpty() && u.password.isNotEmpty()) 1 else 0) + (if (u.telegram) 1 else 0) + u.social.size
        return LoginMethodsOut(u.email, u.emailVerified, u.password.isNotEmpty(), u.telegram,
            listOf("yandex" to "Яндекс", "vk" to "VK").map { SocialOut(it.first, it.second, it.first in u.social) }, n > 1)
    }

    private fun deliver(u: User, d: Dialog, m: Message): JsonElement {
        st.messages[m.id] = m
        d.hidden.clear()
        st.chat(d.id, obj("type" to "message", "item" to st.wsItem(m), "message_id" to m.id, "sender_id" to u.id, "message" to m.text))
        st.notify(d.other(u.id), u, "message", u.name, st.preview(m), NotificationTarget("dialog", dialogId = d.id))
        return st.msgOut(m, u.id).js()
    }

    private fun read(uid: Int, d: Dialog) {
        val upTo = st.messages.values.filter { it.dialog == d.id && it.sender != uid }.maxOfOrNull { it.id } ?: return
        d.lastRead[uid] = maxOf(d.lastRead[uid] ?: 0, upTo)
        st.chat(d.id, obj("type" to "read_status", "reader_id" to uid, "up_to_id" to upTo))
        st.notifications.filter { it.user == uid && it.target.dialogId == d.id }.forEach { it.read = true }
        st.push(uid, mapOf("type" to "dismiss", "id" to "${d.id}", "dialog_id" to "${d.id}"))
    }

    private fun react(uid: Int, m: Message, emoji: String) {
        if (emoji.isBlank()) bad("Пустая реакция", "emoji")
        if (m.reactions[uid] == emoji) m.reactions.remove(uid) else m.reactions[uid] = emoji
        st.chat(m.dialog, obj("type" to "reactions", "message_id" to m.id, "reactions" to st.wsReactions(m)))
    }

    private fun pins(d: Dialog) = st.chat(d.id, obj("type" to "pins", "ids" to d.pins.toList().js()))
    private fun located(m: Message) = st.chat(m.dialog, obj("type" to "location", "message_id" to m.id, "location" to m.location.js()))

    /** A frame the app sends on the chat socket: typing, read, reaction. */
    fun chatFrame(uid: Int, dialog: Int, e: JsonObject) {
        val d = dialog(uid, dialog)
        when (e.str("type")) {
            "typing" -> st.chat(d.id, obj("type" to "typing", "user_id" to uid, "is_typing" to (e.bool("is_typing") ?: true)))
            "read" -> read(uid, d)
            "reaction" -> react(uid, message(uid, e.int("message_id") ?: return), e.str("emoji") ?: return)
        }
    }

    private fun deleteTrack(t: Track) {
        st.tracks.remove(t.id)
        st.comments.values.removeIf { it.track == t.id }
        st.albums.values.forEach { it.tracks.remove(t.id) }
        st.playlists.values.forEach { it.tracks.remove(t.id) }
    }

    private fun deleteUser(u: User) {
        st.tokens.values.removeIf { it == u.id }
        st.tracks.values.filter { it.owner == u.id }.forEach(::deleteTrack)
        st.tracks.values.forEach { it.likes.remove(u.id); it.dislikes -= u.id; it.reposts.remove(u.id) }
        st.albums.values.removeIf { it.owner == u.id }
        st.albums.values.forEach { it.likes -= u.id }
        st.playlists.values.removeIf { it.owner == u.id }
        st.comments.values.removeIf { it.author == u.id }
        st.comments.values.removeIf { it.parent != null && it.parent !in st.comments }
        st.follows.keys.removeIf { it.first == u.id || it.second == u.id }
        st.blocks.removeIf { it.first == u.id || it.second == u.id }
        val ds = st.dialogs.values.filter { it.a == u.id || it.b == u.id }.map { it.id }.toSet()
        st.dialogs.keys.removeAll(ds)
        st.messages.values.removeIf { it.dialog in ds }
        st.notifications.removeIf { it.user == u.id || it.actor == u.id }
        st.contest -= u.id
        st.users.remove(u.id)
    }

    private fun stats(u: User, period: String): JsonObject {
        val from = st.since(period)
        val prev = from - (now() - from)
        val own = st.tracks.values.filter { it.owner == u.id }
        val plays = own.flatMap { it.playLog }
        val likes = own.flatMap { it.likes.filterKeys { k -> k != u.id }.values }
        val comments = st.comments.values.filter { c -> own.any { it.id == c.track } && c.author != u.id }.map { it.created }
        val fans = st.follows.filterKeys { it.second == u.id }.values.toList()
        fun metric(label: String, times: List<Long>): JsonObject {
            val now = times.count { it >= from }
            val before = times.count { it in prev until from }
            return obj("label" to label, "value" to now, "change" to if (from == 0L || before == 0) null else (now - before) * 100.0 / before)
        }
        return obj("period" to period, "avatar" to u.avatar, "likes" to likes.count { it >= from }, "comments" to comments.count { it >= from },
            "metrics" to JsonArray(listOf(metric("Прослушивания", plays), metric("Лайки", likes), metric("Комментарии", comments),
                metric("Подписчики", fans), metric("Репосты", own.flatMap { it.reposts.values }))),
            "top_tracks" to JsonArray(own.sortedByDescending { it.plays }.take(5).map { obj("id" to it.id, "title" to it.title, "plays" to it.plays) }),
            "fans" to JsonArray(own.flatMap { it.likes.keys }.filter { it != u.id }.groupingBy { it }.eachCount().entries
                .sortedByDescending { it.value }.take(5).mapNotNull { (id, n) -> st.users[id]?.let { obj("slug" to it.slug, "name" to it.name, "avatar" to it.avatar, "likes" to n) } }),
            "achievements" to obj("tracks_created" to own.size, "tracks_published" to own.count { it.published },
                "music_minutes" to (own.sumOf { it.duration } / 60).toInt(), "followers_total" to fans.size, "contest_wins" to 0, "contest_prizes" to 0),
            "compare_label" to if (from == 0L) null else "к прошлому периоду")
    }

    private fun shareable(u: User, kind: String?, scope: String?, q: String): List<ShareItemOut> {
        fun by(own: Boolean, liked: Boolean, pub: Boolean) = when (scope) { "mine", "my", "own" -> own; "liked" -> liked; else -> pub }
        val s = q.trim()
        return when (kind) {
            "album" -> st.albums.values.filter { by(it.owner == u.id, u.id in it.likes, it.published) && it.title.contains(s, true) }
                .map { ShareItemOut(it.id, "album", it.title, st.users[it.owner]?.name ?: "", st.abs(it.cover), 0.0, it.tracks.size, it.published) }
            "playlist" -> st.playlists.values.filter { by(it.owner == u.id, false, it.owner == u.id) && it.title.contains(s, true) }
                .map { ShareItemOut(it.id, "playlist", it.title, st.users[it.owner]?.name ?: "", st.playlistOut(it).cover, 0.0, it.tracks.size) }
            else -> st.tracks.values.filter { by(it.owner == u.id, u.id in it.likes, it.published) && it.title.contains(s, true) }
                .map { ShareItemOut(it.id, "track", it.title, st.users[it.owner]?.name ?: "", st.abs(it.cover), it.duration, 0, it.published) }
        }
    }

    private fun matches(n: Notif, f: String?) = when (f) {
        "unread" -> !n.read; "messages" -> n.verb == "message"; "comments" -> n.verb in setOf("comment", "reply")
        "likes" -> n.verb in setOf("like", "repost", "comment_like"); "follows" -> n.verb == "follow"
        "generations" -> n.verb == "generation"; "system" -> n.verb == "system"; else -> true
    }
    private fun unread(u: User) = st.notifications.count { it.user == u.id && !it.read }
    private fun chosen(u: User, b: NotificationIdsIn) = st.notifications.filter { it.user == u.id && if (b.all) matches(it, b.filter) else it.id in b.ids }

    private fun dayReset(u: User) { if (u.tokensDay != now() / DAY) { u.tokensDay = now() / DAY; u.tokensToday = 0 } }
    private fun reward(u: User, type: String?, amount: Int, text: String): Int = if (type == "tokens") {
        dayReset(u)
        val g = minOf(amount, st.seed.dailyLimit - u.tokensToday).coerceAtLeast(0)
        u.tokensToday += g
        if (g > 0) st.credit(u, g, "bonus", text)
        g
    } else { u.bonus += amount; amount }

    private fun contest(v: User?): ContestOut {
        val (start, end) = st.contestWindow()
        val pts = st.seed.points
        fun score(t: Track) = listOf(t.likes.values.count { it >= start }, st.comments.values.count { it.track == t.id && it.created >= start },
            t.playLog.count { it >= start }).let { it + (it[0] * pts.like + it[1] * pts.comment + it[2] * pts.listen) }
        val table = st.contest.mapNotNull { uid ->
            st.tracks.values.filter { it.owner == uid && it.published && it.created >= start }.map { it to score(it) }.maxByOrNull { it.second[3] }
        }.sortedByDescending { it.second[3] }.mapIndexed { i, (t, s) ->
            ContestRowOut(i + 1, st.ownerOf(t), st.trackOut(t, v), t.title, s[3], s[0], s[1], s[2], st.seed.contestPrizes.getOrElse(i) { 0 }, t.owner == v?.id)
        }
        val me = table.firstOrNull { it.isMe }
        val podium = st.seed.contestPrizes.size
        val gap = if (me != null && me.place > podium) table[podium - 1].score - me.score + 1 else null
        val mine = st.tracks.values.filter { it.owner == v?.id && it.created >= start }
        return ContestOut(true, st.seed.contestPrizes, pts, iso(end), iso(start), st.contest.size, st.seed.minParticipants,
            (st.seed.minParticipants - st.contest.size).coerceAtLeast(0), v?.id in st.contest, table, me, gap,
            gap?.let { (it + pts.like - 1) / pts.like }, gap?.let { (it + pts.listen - 1) / pts.listen },
            mine.count { it.published }, mine.count { !it.published })
    }

    private val modes = mapOf("custom" to "Свой текст", "simple" to "По описанию", "sound" to "Звук", "extend" to "Продолжение",
        "cover" to "Кавер", "add_vocals" to "Добавить вокал", "add_instrumental" to "Добавить аранжировку",
        "split" to "Разделение на дорожки", "convert" to "Конвертация в WAV", "lyrics" to "Текст песни")

    init {
        // --- Auth ---
        on("POST", "auth/register") {
            val b = body<RegisterIn>()
            val err = linkedMapOf<String, String>()
            if (b.name.isBlank()) err["name"] = "Введите имя"
            if (!validEmail(b.email.trim())) err["email"] = "Неверный email"
            else if (st.users.values.any { it.email.equals(b.email.trim(), true) }) err["email"] = "Этот email уже зарегистрирован"
            if (b.password.length < 8) err["password"] = "Пароль — не короче 8 символов"
            else if (b.password != b.confirmPassword) err["confirm_password"] = "Пароли не совпадают"
            if (err.isNotEmpty()) throw Fail(400, err.values.first(), "validation", err)
            val u = st.newUser(b.name, b.email.trim().lowercase(), b.password, b.email.substringBefore('@'))
            st.sendCode(u.email, "verification")
            TokenOut(st.token(u), st.me(u)).js()
        }
        on("POST", "auth/login") {
            val b = body<LoginIn>()
            val u = st.users.values.firstOrNull { it.email.equals(b.email.trim(), true) && it.password.isNotEmpty() && it.password == b.password }
                ?: throw Fail(400, "Неверный email или пароль", "bad_credentials")
            TokenOut(st.token(u), st.me(u)).js()
        }
        on("POST", "auth/logout") { req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()?.let { st.tokens.remove(it) }; null }
        on("POST", "auth/exchange") { body<ExchangeIn>(); throw Fail(400, "Вход через браузер не завершён", "invalid_code") }
        on("POST", "auth/password-reset") {
            val e = body<EmailIn>().email.trim()
            if (!validEmail(e)) bad("Неверный email", "email")
            if (st.users.values.any { it.email.equals(e, true) }) st.sendCode(e, "password reset")
            DetailOut("Если $e зарегистрирован, на него ушло письмо для сброса пароля").js()
        }
        on("POST", "auth/resend-code") {
            val u = me
            if (u.emailVerified) bad("Email уже подтверждён")
            st.sendCode(u.email, "verification")
            DetailOut("Код отправлен на ${u.email}").js()
        }
        on("POST", "auth/verify-email") {
            val u = me
            if (st.codes[u.email.lowercase()] != body<CodeIn>().code.trim()) bad("Неверный код", "code")
            st.codes.remove(u.email.lowercase())
            u.emailVerified = true
            st.me(u).js()
        }
        on("POST", "auth/telegram/start") {
            body<TelegramStartIn>()
            val t = "tg${st.next()}"
            st.codes[t] = "pending"
            TelegramStartOut(t, st.origin + "tg/start/$t").js()
        }
        // Sign-in through the messenger never completes here.
        on("POST", "auth/telegram/status") { TelegramStatusOut(st.codes[body<TelegramStatusIn>().token] ?: "expired").js() }

        // --- Me ---
        on("GET", "me") { st.me(me).js() }
        on("GET", "me/statistics") { stats(me, q("period") ?: "week") }
        on("POST", "me/password") {
            val u = me
            val b = body<PasswordIn>()
            if (u.password.isNotEmpty() && b.current != u.password) bad("Неверный текущий пароль", "current")
            if (b.password.length < 8) bad("Пароль — не короче 8 символов", "password")
            if (b.password != b.confirm) bad("Пароли не совпадают", "confirm")
            u.password = b.password
            DetailOut("Пароль изменён").js()
        }
        on("POST", "me/delete") {
            val u = me
            val b = body<DeleteAccountIn>()
            if (u.password.isNotEmpty() && b.password != u.password) bad("Неверный пароль", "password")
            if (u.password.isEmpty() && b.confirmation.trim().uppercase() != "УДАЛИТЬ") bad("Напишите УДАЛИТЬ", "confirmation")
            deleteUser(u)
            null
        }
        on("POST", "me/email") {
            val u = me
            val b = body<AddEmailIn>()
            val e = b.email.trim().lowercase()
            if (!validEmail(e)) bad("Неверный email", "email")
            if (st.users.values.any { it.email == e && it.id != u.id }) bad("Этот email уже занят", "email")
            if (b.password.isNotEmpty() || u.password.isEmpty()) {
                if (b.password.length < 8) bad("Пароль — не короче 8 символов", "password")
                if (b.password != b.confirm) bad("Пароли не совпадают", "confirm")
                u.password = b.password
            }
            u.email = e
            u.emailVerified = false
            st.sendCode(e, "verification")
            DetailOut("Код отправлен на $e").js()
        }
        on("GET", "me/activity/likes-received") {
            val u = me
            st.tracks.values.filter { it.owner == u.id }.flatMap { t -> t.likes.filterKeys { it != u.id }.map { (who, at) -> act("like", t, st.users[who], null, at) } }
                .sortedByDescending { it.first }.map { it.second }.js()
        }
        on("GET", "me/activity/likes-given") {
            val u = me
            st.tracks.values.mapNotNull { t -> t.likes[u.id]?.let { act("like", t, u, null, it) } }.sortedByDescending { it.first }.map { it.second }.js()
        }
        on("GET", "me/activity/comments") {
            val u = me
            st.comments.values.filter { it.author == u.id }.mapNotNull { c -> st.tracks[c.track]?.let { act("comment", it, u, c.text, c.created) } }
                .sortedByDescending { it.first }.map { it.second }.js()
        }
        on("GET", "me/playlists") {
            val u = me
            val t = q("track_id")?.toIntOrNull()
            st.playlists.values.filter { it.owner == u.id }.map { st.playlistOut(it, t) }.js()
        }
        on("GET", "me/shareable") { shareable(me, q("kind"), q("scope"), q("q").orEmpty()).js() }
        on("GET", "me/subscription") { val u = me; SubscriptionOut(u.subscription, u.periodEnd, if (u.subscription == "none") null else "email").js() }
        on("POST", "me/subscription/cancel-code") {
            val u = me
            if (u.subscription != "active") bad("Нет активной подписки")
            st.sendCode(u.email, "subscription cancel")
            CancelOut("Код отправлен на ${u.email}").js()
        }
        on("POST", "me/subscription/cancel") {
            val u = me
            if (u.subscription != "active") bad("Нет активной подписки")
            if (st.codes[u.email.lowercase()] != body<CodeIn>().code.trim()) bad("Неверный код", "code")
            u.subscription = "cancelled"
            CancelOut("Подписка отменена: автопродление отключено, подписка действует до ${u.periodEnd}", true).js()
        }
        on("GET", "me/login-methods") { methods(me).js() }
        on("POST", "me/login-methods/unlink") {
            val u = me
            val m = body<UnlinkIn>().method
            if (!methods(u).canUnlink) bad("Это единственный способ входа")
            when {
                m == "telegram" && u.telegram -> u.telegram = false
                m in u.social -> u.social -= m
                else -> bad("Способ входа не привязан")
            }
            methods(u).js()
        }
        on("POST", "me/verification") {
            val u = me
            val b = body<VerificationIn>()
            if (u.verified) bad("Аккаунт уже верифицирован")
            if (!b.profileLink.startsWith("http")) bad("Укажите ссылку на профиль", "profile_link")
            u.verificationPending = true
            DetailOut("Заявка на верификацию (${b.platform}) принята").js()
        }
        on("GET", "me/slug-available") { slugError(q("slug").orEmpty(), user).let { SlugOut(it == null, it).js() } }
        on("POST", "me/push-devices") { me.pushTokens += body<PushDeviceIn>().token; null }
        on("POST", "me/push-devices/remove") { me.pushTokens -= body<PushDeviceIn>().token; null }
        on("GET", "generation/config") { GenerationConfigOut(me.balance, st.seed.prices, st.seed.models).js() }

        // --- Public ---
        on("GET", "tracks") {
            val g = q("genre")
            val from = st.since(q("period"))
            val l = st.published().filter { !it.isVoice && (g == null || g in it.genres) && it.created >= from }
            trackPage(when (q("sort")) {
                "new" -> l.sortedByDescending { it.created }
                "popular" -> l.sortedByDescending { it.plays }
                "trending" -> l.sortedByDescending { (it.likes.size * 3 + it.plays + st.commentsOf(it) * 2) / ((now() - it.created) / HOUR + 2.0) }
                else -> l.sortedWith(compareByDescending<Track> { it.likes.size }.thenByDescending { it.plays })
            }, user, page, qi("per_page", 20).coerceIn(1, 100))
        }
        on("GET", "tracks/{id}") { st.detail(st.track(id(), user), user).js() }
        on("GET", "feed/following") {
            val u = me
            val fol = st.follows.keys.filter { it.first == u.id }.map { it.second }.toSet()
            fun at(t: Track) = maxOf(if (t.owner in fol) t.created else 0, t.reposts.filterKeys { it in fol }.values.maxOrNull() ?: 0)
            trackPage(st.published().filter { at(it) > 0 }.sortedByDescending(::at), u, page)
        }
        on("GET", "feed/authors") {
            val v = user
            st.users.values.filter { it.id != v?.id && (v == null || (v.id to it.id) !in st.follows) && st.published().any { t -> t.owner == it.id } }
                .sortedByDescending(::followers).take(qi("limit", 10)).map { st.artist(it, v) }.js()
        }
        on("GET", "feed/comments") {
            val v = user
            st.comments.values.filter { st.tracks[it.track]?.published == true }.sortedByDescending { it.created }.pg(page).let { (items, more) ->
                FeedCommentPage(items.map { FeedCommentOut(it.id, st.author(st.users.getValue(it.author)), it.text, iso(it.created),
                    st.trackOut(st.tracks.getValue(it.track), v)) }, page, more).js()
            }
        }
        on("GET", "feed/albums") { albumPage(st.albums.values.filter { it.published }.sortedByDescending { it.created }, user, page) }
        on("GET", "genres") {
            val s = q("search").orEmpty().trim()
            st.seed.genres.filter { it.name.contains(s, true) || it.slug.contains(s, true) }
                .map { g -> g.copy(trackCount = st.published().count { g.slug in it.genres }) }
                .pg(page, qi("per_page", 50).coerceIn(1, 100)).let { (items, more) -> GenrePage(items, page, more).js() }
        }

        // --- Playback, download, stems, karaoke ---
        on("POST", "tracks/{id}/play") {
            val t = st.track(id(), user)
            body<PlayIn>()
            val last = t.listens[user?.id ?: 0]
            if (last != null && now() - last < 30_000) PlayOut(false, t.plays, "repeat").js()
            else { t.listens[user?.id ?: 0] = now(); t.plays++; t.playLog += now(); PlayOut(true, t.plays).js() }
        }
        on("GET", "tracks/{id}/download") {
            val u = me
            val t = st.track(id(), u)
            if (t.owner != u.id && st.users[t.owner]?.allowDownload != true) throw Fail(403, "Автор запретил скачивание", "forbidden")
            val wav = q("format") == "wav"
            if (wav && !t.hasWav) bad("WAV ещё не готов: сначала конвертируйте трек")
            t.downloads++
            UrlOut(st.abs(if (wav) "media/tone/${t.hz}-${t.ms}.wav" else t.audioPath)!!).js()
        }
        on("GET", "tracks/{id}/stems") { owned(me, id()).stems.js() }
        on("GET", "tracks/{id}/karaoke") {
            val t = st.track(id(), user)
            KaraokeOut(t.lyrics, t.karaoke.orEmpty(), t.karaoke == null && t.lyrics.isNotBlank(), st.seed.karaokePrice, 0, user?.balance).js()
        }
        on("POST", "tracks/{id}/karaoke") {
            val u = me
            val t = st.track(id(), u)
            if (t.lyrics.isBlank()) bad("У трека нет текста")
            var charged = 0
            if (t.karaoke == null) {
                st.charge(u, st.seed.karaokePrice, "Караоке: ${t.title}")
                charged = st.seed.karaokePrice
                val w = t.lyrics.split(Regex("\\s+")).filter { it.isNotBlank() }
                val step = t.duration / w.size
                t.karaoke = w.mapIndexed { i, s -> KaraokeWord(s, Math.round(i * step * 100) / 100.0, Math.round((i + 1) * step * 100) / 100.0) }
            }
            KaraokeOut(t.lyrics, t.karaoke.orEmpty(), false, st.seed.karaokePrice, charged, u.balance).js()
        }

        // --- Generate (JSON or multipart) ---
        on("POST", "generate/{mode}") {
            val u = me
            val mode = p.getValue("mode")
            val input = if (req.getHeader("Content-Type").orEmpty().startsWith("multipart")) fields()
                else body<JsonObject>().mapValues { (it.value as? JsonPrimitive)?.contentOrNull ?: it.value.toString() }
            val price = st.seed.prices[if (mode == "split") "split_vocal" else mode] ?: bad("Неизвестный режим $mode")
            val src = input["track_id"]?.toIntOrNull()?.let { st.tracks[it] }
            if ((mode == "split" || mode == "convert" || input["source_type"] == "library") && src == null) bad("Выберите трек", "track_id")
            src?.let { st.own(it.owner, u) }
            if (mode in setOf("custom", "simple", "sound") && listOf("prompt", "lyrics", "style").all { input[it].isNullOrBlank() })
                bad("Опишите трек", "prompt")
            val upload = file()
            if (input["source_type"] == "upload" && upload == null) bad("Загрузите файл", "audio_file")
            st.charge(u, price, "Генерация: ${modes[mode] ?: mode}")
            val title = input["title"]?.takeIf { it.isNotBlank() } ?: src?.title
                ?: st.words(input["prompt"] ?: input["style"] ?: "").take(3).joinToString(" ").ifEmpty { "Без названия" }
            val k = Task(st.next(), u.id, mode, title, input, now() + st.taskMillis)
            k.source = upload?.let(::keep) ?: src?.audioPath.orEmpty()
            st.tasks[k.id] = k
            obj("task_id" to k.id, "status" to k.status, "title" to title, "balance" to u.balance)
        }

        // --- Comments ---
        on("GET", "tracks/{id}/comments") {
            val v = user
            val t = st.track(id(), v)
            st.comments.values.filter { it.track == t.id && it.parent == null }.sortedByDescending { it.id }.pg(page).let { (items, more) ->
                CommentPage(items.map { st.commentOut(it, v) }, page, more).js()
            }
        }
        on("POST", "tracks/{id}/comments") {
            val u = me
            val t = st.track(id(), u)
            val b = body<CommentIn>()
            if (b.text.isBlank()) bad("Напишите комментарий", "text")
            if (st.blocked(u.id, t.owner)) throw Fail(403, "Автор ограничил вам доступ", "blocked")
            val parent = b.parentId?.let { comment(it).takeIf { c -> c.track == t.id } ?: nf("Комментарий") }
            val c = Comment(st.next(), t.id, u.id, b.text.trim(), parent?.let { it.parent ?: it.id }, created = now())
            st.comments[c.id] = c
            val target = NotificationTarget("track", trackId = t.id, commentId = c.id)
            st.notify(t.owner, u, "comment", "${u.name} прокомментировал(а) «${t.title}»", c.text, target)
            if (parent != null && parent.author != t.owner) st.notify(parent.author, u, "reply", "${u.name} ответил(а) на ваш комментарий", c.text, target)
            st.commentOut(c, u).js()
        }
        on("PUT", "comments/{id}/like") {
            val u = me
            val c = comment(id())
            if (c.likes.add(u.id)) st.notify(c.author, u, "comment_like", "${u.name} оценил(а) ваш комментарий", c.text,
                NotificationTarget("track", trackId = c.track, commentId = c.id))
            LikeOut(true, c.likes.size).js()
        }
        on("DELETE", "comments/{id}/like") { val c = comment(id()); c.likes -= me.id; LikeOut(false, c.likes.size).js() }
        on("DELETE", "comments/{id}") {
            val u = me
            val c = comment(id())
            if (c.author != u.id && st.tracks[c.track]?.owner != u.id) throw Fail(403, "Нет доступа", "forbidden")
            st.comments.values.removeIf { it.id == c.id || it.parent == c.id }
            null
        }

        // --- Social ---
        on("PUT", "tracks/{id}/like") {
            val u = me
            val t = st.track(id(), u)
            t.dislikes -= u.id
            if (t.id !in favourites(u)) favourites(u) += t.id
            if (t.likes.put(u.id, now()) == null)
                st.notify(t.owner, u, "like", "${u.name} оценил(а) «${t.title}»", t.title, NotificationTarget("track", trackId = t.id))
            LikeOut(true, t.likes.size).js()
        }
        on("DELETE", "tracks/{id}/like") { val t = st.track(id(), me); t.likes.remove(me.id); favourites(me).remove(t.id); LikeOut(false, t.likes.size).js() }
        on("PUT", "tracks/{id}/dislike") {
            val t = st.track(id(), me)
            t.likes.remove(me.id); favourites(me).remove(t.id); t.dislikes += me.id
            LikeOut(true, t.dislikes.size).js()
        }
        on("DELETE", "tracks/{id}/dislike") { val t = st.track(id(), me); t.dislikes -= me.id; LikeOut(false, t.dislikes.size).js() }
        on("PUT", "tracks/{id}/repost") {
            val u = me
            val t = st.track(id(), u)
            if (t.owner == u.id) bad("Свой трек репостить нельзя")
            if (t.reposts.put(u.id, now()) == null)
                st.notify(t.owner, u, "repost", "${u.name} сделал(а) репост «${t.title}»", t.title, NotificationTarget("track", trackId = t.id))
            LikeOut(true, t.reposts.size).js()
        }
        on("DELETE", "tracks/{id}/repost") { val t = st.track(id(), me); t.reposts.remove(me.id); LikeOut(false, t.reposts.size).js() }
        on("PUT", "tracks/{id}/voice") { val t = owned(me, id()); t.isVoice = true; VoiceStateOut(true, t.published).js() }
        on("DELETE", "tracks/{id}/voice") { val t = owned(me, id()); t.isVoice = false; VoiceStateOut(false, t.published).js() }
        on("PUT", "tracks/{id}/publish") { val t = owned(me, id()); t.published = true; PublishOut(true).js() }
        on("DELETE", "tracks/{id}/publish") { val t = owned(me, id()); t.published = false; PublishOut(false).js() }
        on("PUT", "users/{slug}/follow") {
            val u = me
            val o = st.user(p.getValue("slug"))
            if (o.id == u.id) bad("Нельзя подписаться на себя")
            if (st.blocked(u.id, o.id)) throw Fail(403, "Подписка недоступна", "blocked")
            if (st.follows.put(u.id to o.id, now()) == null)
                st.notify(o.id, u, "follow", "${u.name} подписался(-ась) на вас", "", NotificationTarget("user", userSlug = u.slug))
            LikeOut(true, followers(o)).js()
        }
        on("DELETE", "users/{slug}/follow") { val o = st.user(p.getValue("slug")); st.follows.remove(me.id to o.id); LikeOut(false, followers(o)).js() }

        // --- Voice ---
        fun voiceTask(u: User, id: Int?) = id?.let { st.tasks[it] }?.takeIf { it.user == u.id && it.mode == "voice" } ?: nf("Задача")
        on("GET", "voice/status") {
            val k = voiceTask(me, q("task_id")?.toIntOrNull())
            VoiceStatusOut(k.status, k.result?.let { "voice-$it" }, k.error).js()
        }
        on("POST", "voice/init") {
            val u = me
            val b = body<VoiceInitIn>()
            if (b.name.isBlank()) bad("Назовите голос", "name")
            st.tasks.values.filter { it.user == u.id && it.mode == "voice" && it.status != "completed" }.forEach { it.status = "cancelled" }
            val k = Task(st.next(), u.id, "voice", b.name.trim(), mapOf("name" to b.name, "style" to b.style, "description" to b.description), Long.MAX_VALUE)
            k.status = "created"
            st.tasks[k.id] = k
            VoiceInitOut(k.id).js()
        }
        on("POST", "voice/source") {
            val k = voiceTask(me, field("task_id")?.trim()?.toIntOrNull())
            k.source = keep(file() ?: bad("Загрузите запись", "audio_file"))
            k.status = "uploaded"
            obj("ok" to true, "status" to k.status, "source_audio_url" to st.abs(k.source))
        }
        on("POST", "voice/validate") {
            val b = body<VoiceValidateIn>()
            val k = voiceTask(me, b.taskId)
            if (k.source.isEmpty()) bad("Сначала загрузите запись")
            if (b.end <= b.start) bad("Выделите фрагмент записи")
            k.status = "validating"
            k.due = now() + st.taskMillis
            obj("ok" to true, "status" to k.status)
        }
        on("POST", "voice/verify") {
            val k = voiceTask(me, field("task_id")?.trim()?.toIntOrNull())
            if (k.status != "waiting") bad("Проверочная фраза ещё не готова")
            keep(file() ?: bad("Запишите фразу", "audio_file"))
            k.status = "generating"
            k.due = now() + st.taskMillis
            obj("ok" to true, "status" to k.status)
        }
        on("GET", "voice/draft") {
            val u = me
            st.tasks.values.lastOrNull { it.user == u.id && it.mode == "voice" && it.status !in setOf("completed", "cancelled") }
                ?.let { VoiceDraftOut(true, it.id, it.title, it.status, st.abs(it.source.ifEmpty { null }) ?: "", it.phrase) }.let { (it ?: VoiceDraftOut()).js() }
        }

        // --- Generation ---
        on("GET", "generation/active") {
            val u = me
            ActiveTasksOut(st.tasks.values.filter { it.user == u.id && it.status == "processing" }.map { k ->
                ActiveTask("${k.id}", k.title, (100 * (now() - k.created) / (k.due - k.created).coerceAtLeast(1)).toInt().coerceIn(0, 99),
                    "${((k.due - now()) / 1000).coerceAtLeast(0)} с", k.status, k.mode)
            }).js()
        }
        on("GET", "generation/tasks") {
            val u = me
            st.tasks.values.filter { it.user == u.id && it.mode != "voice" }.sortedByDescending { it.id }.pg(page).let { (items, more) ->
                TaskHistoryOut(items.map { k ->
                    TaskHistoryItem(k.id, k.title, k.status, mapOf("processing" to "В работе", "completed" to "Готово", "failed" to "Ошибка")[k.status] ?: k.status,
                        modes[k.mode] ?: k.mode, k.error, iso(k.created))
                }, more).js()
            }
        }

        // --- Library ---
        on("GET", "library/voices") {
            val u = me
            st.tracks.values.filter { it.owner == u.id && it.isVoice }.sortedByDescending { it.created }.pg(page).let { (items, more) ->
                VoicePage(items.map { VoiceOut(it.id, it.title, st.abs(it.cover), st.abs(it.audioPath), it.duration, it.note, "voice-${it.id}") }, page, more).js()
            }
        }
        on("GET", "library/tracks") {
            val u = me
            st.tracks.values.filter { it.owner == u.id && !it.isVoice }.sortedByDescending { it.created }.pg(page).let { (items, more) ->
                LibraryTrackPage(items.map { st.libTrack(it, u) }, page, more).js()
            }
        }
        on("PATCH", "tracks/{id}") {
            val u = me
            val t = owned(u, id())
            val b = body<TrackEditIn>()
            b.title?.let { if (it.isBlank()) bad("Введите название", "title"); t.title = it.trim() }
            b.note?.let { t.note = it.trim() }
            st.libTrack(t, u).js()
        }
        on("DELETE", "tracks/{id}") { deleteTrack(owned(me, id())); null }

        // --- Playlists ---
        on("GET", "playlists/{id}") {
            val v = user
            val pl = playlist(id())
            val ts = pl.tracks.mapNotNull { st.tracks[it] }.filter { it.published || it.owner == v?.id }
            PlaylistDetailOut(pl.id, pl.title, pl.tracks.size, pl.isDefault, st.playlistOut(pl).cover, st.author(st.users.getValue(pl.owner)),
                pl.owner == v?.id, ts.sumOf { it.duration }, ts.map { st.trackOut(it, v) }).js()
        }
        on("POST", "playlists") {
            val u = me
            val title = body<TitleIn>().title.trim().ifEmpty { bad("Введите название", "title") }
            val pl = Playlist(st.next(), u.id, title)
            st.playlists[pl.id] = pl
            st.playlistOut(pl).js()
        }
        on("PATCH", "playlists/{id}") {
            val pl = ownPlaylist(me, id())
            pl.title = body<TitleIn>().title.trim().ifEmpty { bad("Введите название", "title") }
            st.playlistOut(pl).js()
        }
        on("DELETE", "playlists/{id}") {
            val pl = ownPlaylist(me, id())
            if (pl.isDefault) bad("Этот плейлист удалить нельзя")
            st.playlists.remove(pl.id)
            null
        }
        on("PUT", "playlists/{id}/tracks/{track}") {
            val u = me
            val pl = ownPlaylist(u, id())
            val t = st.track(id("track"), u)
            if (t.id !in pl.tracks) pl.tracks += t.id
            st.playlistOut(pl, t.id).js()
        }
        on("DELETE", "playlists/{id}/tracks/{track}") {
            val pl = ownPlaylist(me, id())
            pl.tracks.remove(id("track"))
            st.playlistOut(pl, id("track")).js()
        }

        // --- Albums ---
        on("GET", "albums/{id}") {
            val v = user
            val a = st.album(id(), v)
            val ts = a.tracks.mapNotNull { st.tracks[it] }.filter { it.published || it.owner == v?.id }
            val o = st.albumOut(a, v)
            AlbumDetailOut(a.id, a.title, a.description, o.cover, o.author, o.tracksCount, o.likes, a.published, o.createdAt, v?.id in a.likes,
                a.owner == v?.id, ts.sumOf { it.duration }, ts.map { st.trackOut(it, v) },
                st.albums.values.filter { it.id != a.id && it.published }.sortedByDescending { it.owner == a.owner }.take(4).map { st.albumOut(it, v) }).js()
        }
        on("GET", "me/albums") { val u = me; st.albums.values.filter { it.owner == u.id }.map { st.albumOut(it, u) }.js() }
        on("POST", "albums") {
            val u = me
            val title = field("title")?.trim().orEmpty().ifEmpty { bad("Введите название", "title") }
            val a = Album(st.next(), u.id, title, field("description")?.trim().orEmpty(), file("cover")?.let(::keep), false, created = now())
            st.albums[a.id] = a
            st.albumOut(a, u).js()
        }
        on("PATCH", "albums/{id}") {
            val u = me
            val a = ownAlbum(u, id())
            val b = body<AlbumEditIn>()
            b.title?.let { a.title = it.trim().ifEmpty { bad("Введите название", "title") } }
            b.description?.let { a.description = it.trim() }
            st.albumOut(a, u).js()
        }
        on("DELETE", "albums/{id}") { st.albums.remove(ownAlbum(me, id()).id); null }
        on("PUT", "albums/{id}/tracks/{track}") {
            val u = me
            val a = ownAlbum(u, id())
            val t = owned(u, id("track"))
            st.albums.values.forEach { it.tracks.remove(t.id) }
            a.tracks += t.id
            st.albumOut(a, u).js()
        }
        on("PUT", "albums/{id}/publish") {
            val u = me
            val a = ownAlbum(u, id())
            if (a.tracks.isEmpty()) bad("Добавьте в альбом хотя бы один трек")
            a.published = true
            st.albumOut(a, u).js()
        }
        on("PUT", "albums/{id}/like") {
            val u = me
            val a = st.album(id(), u)
            if (a.likes.add(u.id)) st.notify(a.owner, u, "like", "${u.name} оценил(а) альбом «${a.title}»", a.title, NotificationTarget("album", albumId = a.id))
            LikeOut(true, a.likes.size).js()
        }
        on("DELETE", "albums/{id}/like") { val a = st.album(id(), me); a.likes -= me.id; LikeOut(false, a.likes.size).js() }

        // --- Public profiles ---
        on("GET", "users/{slug}") { st.profile(st.user(p.getValue("slug")), user).js() }
        on("GET", "users/{slug}/tracks") {
            val o = st.user(p.getValue("slug"))
            val l = st.published().filter { it.owner == o.id && !it.isVoice }
            trackPage(if (q("sort") == "popular") l.sortedByDescending { it.plays } else l.sortedByDescending { it.created }, user, page)
        }
        on("GET", "users/{slug}/reposts") {
            val o = st.user(p.getValue("slug"))
            trackPage(st.published().filter { o.id in it.reposts }.sortedByDescending { it.reposts[o.id] }, user, page)
        }
        on("GET", "users/{slug}/albums") {
            val o = st.user(p.getValue("slug"))
            st.albums.values.filter { it.owner == o.id && (it.published || o.id == user?.id) }.map { st.albumOut(it, user) }.js()
        }
        on("GET", "users/{slug}/playlists") { val o = st.user(p.getValue("slug")); st.playlists.values.filter { it.owner == o.id }.map { st.playlistOut(it) }.js() }
        on("GET", "users/{slug}/followers") { val o = st.user(p.getValue("slug")); userPage(st.follows.keys.filter { it.second == o.id }.mapNotNull { st.users[it.first] }, page) }
        on("GET", "users/{slug}/following") { val o = st.user(p.getValue("slug")); userPage(st.follows.keys.filter { it.first == o.id }.mapNotNull { st.users[it.second] }, page) }

        // --- Chat ---
        on("GET", "dialogs") {
            val u = me
            st.dialogs.values.filter { (it.a == u.id || it.b == u.id) && u.id !in it.hidden }
                .sortedByDescending { d -> st.messages.values.lastOrNull { it.dialog == d.id }?.id ?: d.id }.map { st.dialogOut(it, u.id) }.js()
        }
        on("POST", "users/{slug}/dialog") {
            val u = me
            val o = st.user(p.getValue("slug"))
            if (o.id == u.id) bad("Нельзя написать самому себе")
            val d = st.dialogs.values.firstOrNull { setOf(it.a, it.b) == setOf(u.id, o.id) } ?: Dialog(st.next(), u.id, o.id).also { st.dialogs[it.id] = it }
            d.hidden -= u.id
            st.dialogOut(d, u.id).js()
        }
        on("GET", "dialogs/{id}/messages") {
            val u = me
            val d = dialog(u.id, id())
            val before = q("before_id")?.toIntOrNull()
            val limit = qi("limit", 50).coerceIn(1, 200)
            val older = st.messages.values.filter { it.dialog == d.id && st.visibleTo(it, u.id) && (before == null || it.id < before) }
            MessagePage(older.takeLast(limit).map { st.msgOut(it, u.id) }, older.size > limit, st.seed.reactions,
                d.pins.mapNotNull { st.messages[it] }.filter { st.visibleTo(it, u.id) }.map { st.msgOut(it, u.id) }).js()
        }
        on("POST", "dialogs/{id}/messages") {
            val u = me
            val d = writable(u.id, id())
            val b = body<MessageIn>()
            val m = Message(st.next(), d.id, u.id, b.text.trim(), now(), track = b.trackId?.let { st.track(it, u).id },
                album = b.albumId?.let { st.album(it, u).id }, playlist = b.playlistId?.let { playlist(it).id })
            if (m.text.isEmpty() && m.track == null && m.album == null && m.playlist == null) bad("Пустое сообщение", "text")
            deliver(u, d, m)
        }
        on("POST", "dialogs/{id}/attachments") {
            val u = me
            val d = writable(u.id, id())
            val f = file() ?: bad("Нет файла")
            val path = keep(f)
            val m = Message(st.next(), d.id, u.id, field("text").orEmpty().trim(), now())
            when {
                field("voice") == "true" -> m.voice = ChatVoiceOut(st.abs(path)!!, field("duration")?.toDoubleOrNull() ?: 0.0,
                    field("waveform").orEmpty().trim('[', ']').split(',').mapNotNull { it.trim().toIntOrNull() })
                f.type.orEmpty().startsWith("image") || f.name == "image" -> m.image = path
                else -> m.audio = ChatAudioOut(st.abs(path)!!, f.filename ?: "audio")
            }
            deliver(u, d, m)
        }
        on("PATCH", "messages/{id}") {
            val u = me
            val m = ownMessage(u.id, id())
            m.text = body<EditIn>().text.trim().ifEmpty { bad("Пустое сообщение", "text") }
            m.edited = true
            st.chat(m.dialog, obj("type" to "message_edited", "item" to st.wsItem(m)))
            st.msgOut(m, u.id).js()
        }
        on("POST", "dialogs/{id}/messages/delete") {
            val u = me
            val d = dialog(u.id, id())
            val b = body<DeleteMessagesIn>()
            val ms = b.ids.mapNotNull { st.messages[it] }.filter { it.dialog == d.id && st.visibleTo(it, u.id) }
            val ids = ms.map { it.id }
            if (b.forAll) {
                if (ms.any { it.sender != u.id }) throw Fail(403, "У всех можно удалить только свои сообщения", "forbidden")
                ids.forEach { st.messages.remove(it) }
                if (d.pins.removeAll(ids)) pins(d)
            } else ms.forEach { it.hiddenFor += u.id }
            st.chat(d.id, obj("type" to "messages_deleted", "ids" to ids.js()), if (b.forAll) null else u.id)
            DeletedOut(ids).js()
        }
        on("PUT", "messages/{id}/pin") { val m = message(me.id, id()); val d = st.dialogs.getValue(m.dialog); if (m.id !in d.pins) d.pins += m.id; pins(d); null }
        on("DELETE", "messages/{id}/pin") { val m = message(me.id, id()); val d = st.dialogs.getValue(m.dialog); d.pins -= m.id; pins(d); null }
        on("PUT", "messages/{id}/reaction") { val u = me; val m = message(u.id, id()); react(u.id, m, body<ReactionIn>().emoji); st.reactions(m, u.id).js() }
        on("POST", "dialogs/{id}/clear") {
            val u = me
            val d = dialog(u.id, id())
            val all = body<ClearIn>().forAll
            if (all) { st.messages.values.removeIf { it.dialog == d.id }; d.pins.clear() }
            else d.clearedUpTo[u.id] = st.messages.values.filter { it.dialog == d.id }.maxOfOrNull { it.id } ?: 0
            st.chat(d.id, obj("type" to "dialog_cleared", "by" to u.id, "for_all" to all), if (all) null else u.id)
            null
        }
        on("DELETE", "dialogs/{id}") {
            val u = me
            val d = dialog(u.id, id())
            d.hidden += u.id
            d.clearedUpTo[u.id] = st.messages.values.filter { it.dialog == d.id }.maxOfOrNull { it.id } ?: 0
            null
        }
        on("POST", "dialogs/{id}/read") { read(me.id, dialog(me.id, id())); null }
        on("POST", "dialogs/{id}/location") {
            val u = me
            val d = writable(u.id, id())
            val b = body<LocationIn>()
            if (b.latitude !in -90.0..90.0 || b.longitude !in -180.0..180.0) bad("Неверные координаты")
            val live = b.liveMinutes?.takeIf { it > 0 }
            deliver(u, d, Message(st.next(), d.id, u.id, "", now(),
                location = ChatLocationOut(b.latitude, b.longitude, live?.let { iso(now() + it * 60_000L) }, live != null, iso(now()))))
        }
        on("PUT", "messages/{id}/location") {
            val m = ownMessage(me.id, id())
            val loc = m.location?.takeIf { it.live } ?: bad("Трансляция геопозиции не идёт")
            if (loc.liveUntil != null && OffsetDateTime.parse(loc.liveUntil).toInstant().toEpochMilli() < now()) {
                m.location = loc.copy(live = false); located(m); bad("Трансляция геопозиции закончилась")
            }
            val b = body<LocationUpdateIn>()
            m.location = loc.copy(latitude = b.latitude, longitude = b.longitude, updatedAt = iso(now()))
            located(m)
            null
        }
        on("DELETE", "messages/{id}/location") {
            val m = ownMessage(me.id, id())
            m.location = (m.location ?: bad("Это не геопозиция")).copy(live = false)
            located(m)
            null
        }

        // --- Search ---
        on("GET", "search/tracks") {
            val s = q("q").orEmpty().trim()
            trackPage(st.published().filter { s.isNotEmpty() && !it.isVoice && (it.title.contains(s, true) || st.users.getValue(it.owner).name.contains(s, true)) }
                .sortedByDescending { it.likes.size }, user, page)
        }
        on("GET", "search/artists") {
            val s = q("q").orEmpty().trim()
            st.users.values.filter { s.isNotEmpty() && (it.name.contains(s, true) || it.slug.contains(s, true)) }.sortedByDescending(::followers)
                .pg(page).let { (items, more) -> ArtistPage(items.map { st.artist(it, user) }, page, more).js() }
        }
        on("GET", "search/albums") {
            val s = q("q").orEmpty().trim()
            albumPage(st.albums.values.filter { s.isNotEmpty() && it.published && it.title.contains(s, true) }, user, page)
        }

        // --- Settings: profile, avatar, cover ---
        on("GET", "me/profile") { st.settings(me).js() }
        on("PATCH", "me/profile") {
            val u = me
            val b = body<ProfileSettingsIn>()
            val err = linkedMapOf<String, String>()
            if (b.displayName?.isBlank() == true) err["display_name"] = "Введите имя"
            b.slug?.let { s -> slugError(s, u)?.let { err["slug"] = it } }
            if (b.website?.let { it.isNotBlank() && !it.startsWith("http") } == true) err["website"] = "Ссылка должна начинаться с http"
            if (err.isNotEmpty()) throw Fail(400, err.values.first(), "validation", err)
            b.displayName?.let { u.name = it.trim() }
            b.slug?.let { u.slug = it }
            b.bio?.let { u.bio = it.trim().take(500) }
            b.website?.let { u.website = it.trim() }
            b.allowDownload?.let { u.allowDownload = it }
            b.allowSocialPosts?.let { u.allowSocial = it }
            st.settings(u).js()
        }
        on("POST", "me/avatar") { val u = me; u.avatar = keep(file() ?: bad("Выберите картинку", "avatar")); st.settings(u).js() }
        on("DELETE", "me/avatar") { val u = me; u.avatar = null; st.settings(u).js() }
        on("POST", "me/cover") {
            val u = me
            u.cover = keep(file() ?: bad("Выберите картинку", "cover"))
            u.coverY = field("position_y")?.trim()?.toIntOrNull()?.coerceIn(0, 100) ?: 50
            st.settings(u).js()
        }
        on("DELETE", "me/cover") { val u = me; u.cover = null; st.settings(u).js() }

        // --- Game ---
        on("GET", "game") {
            val u = me
            dayReset(u)
            GameOut(u.balance, u.bonus, st.seed.wheel, u.wheelAt.takeIf { it > now() }?.let(::iso), st.seed.symbols, st.seed.prizes,
                st.seed.slotCost, st.seed.dailyLimit, st.seed.dailyLimit - u.tokensToday).js()
        }
        on("POST", "game/wheel") {
            val u = me
            if (u.wheelAt > now()) throw Fail(429, "Колесо можно крутить раз в сутки", "wheel_wait")
            var r = Random.nextDouble() * st.seed.wheel.sumOf { it.probability }
            val i = st.seed.wheel.indexOfFirst { r -= it.probability; r < 0 }.takeIf { it >= 0 } ?: st.seed.wheel.lastIndex
            val s = st.seed.wheel[i]
            u.wheelAt = now() + DAY
            val got = reward(u, s.rewardType, s.rewardAmount, "Колесо фортуны")
            SpinOut(if (got > 0) "Выигрыш: $got" else "В этот раз пусто", s.rewardType, got, u.balance, u.bonus, i, win = got > 0).js()
        }
        on("POST", "game/slots") {
            val u = me
            if (u.bonus < st.seed.slotCost) bad("Нужно ${st.seed.slotCost} баллов")
            u.bonus -= st.seed.slotCost
            val combo = (1..3).joinToString("") { st.seed.symbols.random() }
            val prize = st.seed.prizes.firstOrNull { it.combination == combo }
            val got = prize?.let { reward(u, it.rewardType, it.rewardAmount, "Слоты") } ?: 0
            SpinOut(if (got > 0) "$combo — выигрыш $got" else "$combo — не повезло", prize?.rewardType, got, u.balance, u.bonus,
                combination = combo, win = got > 0).js()
        }

        // --- Reports, blocking ---
        on("GET", "reports/reasons") { st.seed.reasons.js() }
        on("POST", "reports") {
            val u = me
            val b = body<ReportIn>()
            if (st.seed.reasons.none { it.key == b.reason }) bad("Выберите причину", "reason")
            val exists = when (b.targetType) {
                "track" -> b.targetId in st.tracks; "comment" -> b.targetId in st.comments; "album" -> b.targetId in st.albums
                "user" -> b.targetId in st.users; "message" -> b.targetId in st.messages; "playlist" -> b.targetId in st.playlists
                else -> false
            }
            if (!exists) nf("Объект")
            st.reports += u.id to b
            DetailOut("Жалоба отправлена, спасибо").js()
        }
        fun blockEvent(u: User, o: User) = st.dialogs.values.filter { setOf(it.a, it.b) == setOf(u.id, o.id) }
            .forEach { st.chat(it.id, obj("type" to "block_status", "blocked" to st.blocked(u.id, o.id), "by" to u.id)) }
        on("PUT", "users/{slug}/block") {
            val u = me
            val o = st.user(p.getValue("slug"))
            if (o.id == u.id) bad("Нельзя заблокировать себя")
            st.blocks += u.id to o.id
            st.follows.remove(u.id to o.id); st.follows.remove(o.id to u.id)
            blockEvent(u, o)
            BlockOut(true).js()
        }
        on("DELETE", "users/{slug}/block") { val u = me; val o = st.user(p.getValue("slug")); st.blocks -= u.id to o.id; blockEvent(u, o); BlockOut(false).js() }
        on("GET", "me/blocked") { val u = me; st.blocks.filter { it.first == u.id }.mapNotNull { st.users[it.second] }.map(st::author).js() }

        // --- Notifications ---
        on("GET", "notifications/unread") { UnreadOut(unread(me)).js() }
        on("GET", "notifications") {
            val u = me
            st.notifications.filter { it.user == u.id && matches(it, q("filter")) }.sortedByDescending { it.created }.pg(page).let { (items, more) ->
                NotificationPage(items.map(st::notifOut), page, more, unread(u)).js()
            }
        }
        on("POST", "notifications/read") { val u = me; chosen(u, body()).forEach { it.read = true }; UnreadOut(unread(u)).js() }
        on("POST", "notifications/delete") { val u = me; st.notifications.removeAll(chosen(u, body()).toSet()); UnreadOut(unread(u)).js() }

        // --- Payments: invoices stay unpaid ---
        on("GET", "tariffs") { val u = user; TariffsOut(st.seed.tariffs, st.seed.plan.copy(status = u?.subscription ?: "none", periodEnd = u?.periodEnd ?: "")).js() }
        on("GET", "me/transactions") {
            val u = me
            st.transactions.filter { it.user == u.id }.sortedByDescending { it.id }.pg(page).let { (items, more) ->
                TransactionPage(items.map { TransactionOut(it.id, it.type, it.amount, it.after, it.text, iso(it.created)) }, page, more).js()
            }
        }
        on("POST", "payments/start") {
            val u = me
            val b = body<PayIn>()
            val t = b.tariffId?.let { id -> st.seed.tariffs.firstOrNull { it.id == id } ?: nf("Тариф") }
            if (t == null && !b.subscribe) bad("Выберите тариф", "tariff_id")
            val inv = Invoice("inv-${st.next()}", u.id, t, b.subscribe)
            st.invoices[inv.id] = inv
            PayOut(inv.id, st.origin + "pay/${inv.id}/").js()
        }
        on("GET", "payments/{invoice}") {
            val u = me
            val inv = st.invoices[p.getValue("invoice")]?.takeIf { it.user == u.id } ?: nf("Счёт")
            PaymentStatusOut("pending", inv.tariff?.tokens ?: st.seed.plan.tokens, u.balance).js()
        }

        // --- Blog ---
        fun postOut(x: Post) = PostOut(x.id, x.slug, x.title, x.excerpt, st.abs(x.cover), st.seed.categories.first { it.slug == x.category },
            iso(st.started - (x.age * HOUR).toLong()), (x.content.split(' ').size / 200).coerceAtLeast(1), x.views)
        on("GET", "blog/categories") { st.seed.categories.js() }
        on("GET", "blog") {
            val c = q("category")
            st.posts.filter { c == null || it.category == c }.sortedBy { it.age }.pg(page, 10).let { (items, more) -> PostPage(items.map(::postOut), page, more).js() }
        }
        on("GET", "blog/{id}") {
            val x = st.posts.firstOrNull { it.id == id() } ?: nf("Статья")
            x.views++
            val o = postOut(x)
            PostDetailOut(o.id, o.slug, o.title, o.excerpt, o.cover, o.category, o.publishAt, o.readingTime, o.views, x.content, x.tags, x.faq,
                st.origin + "blog/${x.slug}/", st.posts.filter { it.id != x.id && it.category == x.category }.take(3).map(::postOut)).js()
        }

        // --- Daily mix, contest, lyrics ---
        on("GET", "daily-mix") {
            val u = me
            val liked = st.tracks.values.filter { u.id in it.likes }.flatMap { it.genres }.toSet()
            st.published().filter { it.owner != u.id && u.id !in it.dislikes && !it.isVoice }.shuffled(Random(now() / DAY * 31 + u.id))
                .sortedByDescending { t -> t.genres.any { it in liked } }.take(20).map { st.trackOut(it, u) }.js()
        }
        on("GET", "contest") { contest(user).js() }
        on("POST", "contest/join") {
            val fresh = st.contest.add(me.id)
            JoinOut(if (fresh) "joined" else "already", if (fresh) "Вы участвуете в «Треке дня»" else "Вы уже участвуете").js()
        }
        on("POST", "lyrics/generate") {
            val u = me
            val b = body<LyricsIn>()
            val input = mapOf("purpose" to b.purpose, "style" to b.style, "mood" to b.mood, "vocal" to b.vocal, "details" to b.details)
            if (input.values.all { it.isBlank() }) bad("Опишите песню", "details")
            st.charge(u, st.seed.prices["lyrics"] ?: 0, "Текст песни")
            val k = Task(st.next(), u.id, "lyrics", st.words(b.purpose + " " + b.details).take(3).joinToString(" ").ifEmpty { "Текст песни" }, input, now() + st.taskMillis)
            st.tasks[k.id] = k
            LyricsTaskStarted(k.id).js()
        }
        on("GET", "lyrics/tasks/{id}") {
            val k = st.tasks[id()]?.takeIf { it.user == me.id && it.mode == "lyrics" } ?: nf("Задача")
            LyricsTaskOut(k.status, k.result, k.error).js()
        }
    }
}
