// Stand-in for the Gardelix backend (tests only): the in-memory state behind StubBackend, loaded
// from stubs/seed.json, and the app's own data/api models built from it.
package com.gardelix.stubs

import com.gardelix.app.data.api.*
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.encodeToJsonElement
import okhttp3.WebSocket

@Serializable
class User(
    val id: Int, var email: String, var password: String = "", var name: String, var slug: String,
    var avatar: String? = null, var cover: String? = null, var coverY: Int = 50,
    var bio: String = "", var website: String = "", var emailVerified: Boolean = true,
    var verified: Boolean = false, var verificationPending: Boolean = false,
    var balance: Int = 0, var bonus: Int = 0, var allowDownload: Boolean = true,
    var allowSocial: Boolean = true, var telegram: Boolean = false,
    val social: MutableSet<String> = mutableSetOf(), var subscription: String = "none",
    var periodEnd: String? = null, var wheelAt: Long = 0, var tokensToday: Int = 0,
    var tokensDay: Long = 0, val pushTokens: MutableSet<String> = mutableSetOf(),
)

@Serializable
class Track(
    val id: Int, val owner: Int, var title: String, var hz: Int = 440, var ms: Int = 2000,
    var audio: String? = null, var cover: String? = null,
    val genres: MutableList<String> = mutableListOf(), var lyrics: String = "", var note: String = "",
    var published: Boolean = true, val age: Double = 0.0, var created: Long = 0, var plays: Int = 0,
    var isVoice: Boolean = false, var hasWav: Boolean = false,
    val stems: MutableList<StemOut> = mutableListOf(), var karaoke: List<KaraokeWord>? = null,
    val likes: MutableMap<Int, Long> = mutableMapOf(), val dislikes: MutableSet<Int> = mutableSetOf(),
    val reposts: MutableMap<Int, Long> = mutableMapOf(), val playLog: MutableList<Long> = mutableListOf(),
    val listens: MutableMap<Int, Long> = mutableMapOf(), var downloads: Int = 0,
) {
    val duration get() = ms / 1000.0
    val audioPath get() = audio ?: "media/tone/$hz-$ms.wav"
}

@Serializable
class Album(
    val id: Int, val owner: Int, var title: String, var description: String = "",
    var cover: String? = null, var published: Boolean = true, val age: Double = 0.0,
    var created: Long = 0, val tracks: MutableList<Int> = mutableListOf(),
    val likes: MutableSet<Int> = mutableSetOf(),
)

@Serializable
class Playlist(
    val id: Int, val owner: Int, var title: String, val isDefault: Boolean = false,
    val tracks: MutableList<Int> = mutableListOf(),
)

@Serializable
class Comment(
    val id: Int, val track: Int, val author: Int, val text: String, var parent: Int? = null,
    val age: Double = 0.0, var created: Long = 0, val likes: MutableSet<Int> = mutableSetOf(),
)

@Serializable
class Post(
    val id: Int, val slug: String, val title: String, val excerpt: String = "",
    val cover: String? = null, val category: String, val age: Double = 0.0, val content: String,
    val tags: List<String> = emptyList(), val faq: List<FaqOut> = emptyList(), var views: Int = 0,
)

/** stubs/seed.json: the content and the settings the stand-in starts with. */
@Serializable
class Seed(
    val users: List<User>, val genres: List<GenreOut>, val tracks: List<Track>,
    val albums: List<Album>, val playlists: List<Playlist>, val comments: List<Comment>,
    val follows: List<List<Int>>, val likes: List<List<Int>>,
    val categories: List<BlogCategoryOut>, val posts: List<Post>,
    val tariffs: List<TariffOut>, val plan: SubscriptionPlanOut,
    val reasons: List<ReasonOut>, val reactions: List<String>,
    val prices: Map<String, Int>, val models: List<ModelOut>,
    val wheel: List<WheelSegmentOut>, val symbols: List<String>, val prizes: List<SlotPrizeOut>,
    val slotCost: Int, val dailyLimit: Int, val contestPrizes: List<Int>,
    val points: ContestPointsOut, val minParticipants: Int, val karaokePrice: Int,
)

class Dialog(val id: Int, val a: Int, val b: Int) {
    val hidden = mutableSetOf<Int>()
    val clearedUpTo = mutableMapOf<Int, Int>()
    val lastRead = mutableMapOf<Int, Int>()
    val pins = mutableListOf<Int>()
    fun other(u: Int) = if (u == a) b else a
}

class Message(
    val id: Int, val dialog: Int, val sender: Int, var text: String, val created: Long,
    var image: String? = null, var audio: ChatAudioOut? = null, var track: Int? = null,
    var voice: ChatVoiceOut? = null, var location: ChatLocationOut? = null,
    var album: Int? = null, var playlist: Int? = null,
) {
    var edited = false
    val reactions = linkedMapOf<Int, String>()
    val hiddenFor = mutableSetOf<Int>()
}

class Notif(
    val id: Int, val user: Int, val verb: String, val title: String, var preview: String,
    val image: String?, val actor: Int?, val target: NotificationTarget, var created: Long,
) {
    var count = 1
    var read = false
}

/** A generation, lyrics or voice task: it finishes at [due], its result computed from [input]. */
class Task(val id: Int, val user: Int, val mode: String, val title: String, val input: Map<String, String>, var due: Long) {
    val created = System.currentTimeMillis()
    var status = "processing"
    var error: String? = null
    var result: String? = null
    var phrase = ""
    var source = ""
}

class Tx(val id: Int, val user: Int, val type: String, val amount: Int, val after: Int, val text: String, val created: Long)
class Invoice(val id: String, val user: Int, val tariff: TariffOut?, val subscribe: Boolean)
class Upload(val bytes: ByteArray, val type: String)

/** Thrown by a handler; answered as {detail, code, errors} with this status. */
class Fail(val status: Int, val detail: String, val code: String = "error", val errors: Map<String, String> = emptyMap()) :
    Exception(detail)

val J = Json { ignoreUnknownKeys = true; encodeDefaults = true }

fun now() = System.currentTimeMillis()
fun iso(ms: Long): String = Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC).toString()
const val HOUR = 3_600_000L
const val DAY = 24 * HOUR

/** A short sine tone as 8 kHz 16-bit mono WAV. */
fun tone(hz: Int, ms: Int): ByteArray {
    val n = 8 * ms.coerceIn(100, 10_000)
    val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
    b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(n * 2)
    for (i in 0 until n) b.putShort((sin(2 * PI * hz * i / 8000) * 6000 * min(1.0, (n - i) / 400.0)).toInt().toShort())
    return b.array()
}

fun hzOf(text: String) = 220 + text.hashCode().mod(440)

class StubState(val seed: Seed, var origin: String = "") {
    /** How long a generation, lyrics, voice or conversion task runs before it finishes. */
    var taskMillis = 1_000L
    val started = now()
    val users = linkedMapOf<Int, User>()
    val tokens = mutableMapOf<String, Int>()
    val codes = mutableMapOf<String, String>()
    val tracks = linkedMapOf<Int, Track>()
    val albums = linkedMapOf<Int, Album>()
    val playlists = linkedMapOf<Int, Playlist>()
    val comments = linkedMapOf<Int, Comment>()
    val posts = seed.posts
    val follows = linkedMapOf<Pair<Int, Int>, Long>()
    val blocks = mutableSetOf<Pair<Int, Int>>()
    val dialogs = linkedMapOf<Int, Dialog>()
    val messages = linkedMapOf<Int, Message>()
    val notifications = mutableListOf<Notif>()
    val tasks = linkedMapOf<Int, Task>()
    val transactions = mutableListOf<Tx>()
    val invoices = mutableMapOf<String, Invoice>()
    val uploads = mutableMapOf<String, Upload>()
    val reports = mutableListOf<Pair<Int, ReportIn>>()
    val contest = mutableSetOf<Int>()
    val appSockets = mutableMapOf<Int, MutableList<WebSocket>>()
    val chatSockets = mutableMapOf<Int, MutableList<Pair<Int, WebSocket>>>()
    private var seq = 1000

    init {
        val t0 = now()
        seed.users.forEach { users[it.id] = it }
        seed.tracks.forEach { it.created = t0 - (it.age * HOUR).toLong(); tracks[it.id] = it }
        seed.albums.forEach { it.created = t0 - (it.age * HOUR).toLong(); albums[it.id] = it }
        seed.playlists.forEach { playlists[it.id] = it }
        seed.comments.forEach { it.created = t0 - (it.age * HOUR).toLong(); comments[it.id] = it }
        seed.follows.forEach { (a, b) -> follows[a to b] = t0 - DAY }
        seed.likes.forEach { (u, t) -> tracks[t]?.likes?.put(u, t0 - HOUR) }
    }

    fun next() = ++seq
    fun abs(p: String?) = p?.let { if (it.startsWith("http")) it else origin + it.removePrefix("/") }
    fun user(slug: String) = users.values.firstOrNull { it.slug == slug } ?: throw Fail(404, "Пользователь не найден", "not_found")
    fun track(id: Int, v: User?) = tracks[id]?.takeIf { it.published || it.owner == v?.id } ?: throw Fail(404, "Трек не найден", "not_found")
    fun album(id: Int, v: User?) = albums[id]?.takeIf { it.published || it.owner == v?.id } ?: throw Fail(404, "Альбом не найден", "not_found")
    fun own(owner: Int, v: User) { if (owner != v.id) throw Fail(403, "Нет доступа", "forbidden") }
    fun blocked(a: Int, b: Int) = (a to b) in blocks || (b to a) in blocks
    fun online(u: Int) = appSockets[u].orEmpty().isNotEmpty() || chatSockets.values.any { l -> l.any { it.first == u } }
    fun since(period: String?): Long = when (period) {
        "day" -> now() - DAY; "week" -> now() - 7 * DAY; "month" -> now() - 30 * DAY; "year" -> now() - 365 * DAY
        else -> 0
    }
    fun visible(v: User?) = tracks.values.filter { it.published || it.owner == v?.id }
    fun published() = tracks.values.filter { it.published }

    fun newUser(name: String, email: String, password: String, slugBase: String): User {
        var slug = slugBase.lowercase().replace(Regex("[^a-z0-9_-]"), "").ifEmpty { "user" }
        if (users.values.any { it.slug == slug }) slug += next()
        val u = User(next(), email, password, name.trim(), slug, emailVerified = false, balance = 20)
        users[u.id] = u
        val p = Playlist(next(), u.id, "Любимое", true); playlists[p.id] = p
        return u
    }

    fun token(u: User): String = java.util.UUID.randomUUID().toString().also { tokens[it] = u.id }

    fun sendCode(email: String, why: String): String {
        val code = (100000 + kotlin.random.Random.nextInt(900000)).toString()
        codes[email.lowercase()] = code
        println("[stub backend] $why code for $email: $code")
        return code
    }

    fun charge(u: User, amount: Int, text: String) {
        if (u.balance < amount) throw Fail(402, "Недостаточно токенов: нужно $amount", "no_balance")
        if (amount == 0) return
        u.balance -= amount
        transactions += Tx(next(), u.id, "spend", -amount, u.balance, text, now())
    }

    fun credit(u: User, amount: Int, type: String, text: String) {
        u.balance += amount
        transactions += Tx(next(), u.id, type, amount, u.balance, text, now())
    }

    // --- notifications and sockets -------------------------------------------------------------

    fun push(to: Int, data: Map<String, String?>) {
        val frame = JsonObject(data.filterValues { it != null }.mapValues { JsonPrimitive(it.value) }).toString()
        appSockets[to].orEmpty().forEach { it.send(frame) }
    }

    fun notify(to: Int, actor: User?, verb: String, title: String, preview: String, target: NotificationTarget, image: String? = actor?.avatar) {
        if (actor != null && (actor.id == to || blocked(to, actor.id))) return
        val same = if (verb == "message") notifications.firstOrNull {
            it.user == to && !it.read && it.verb == verb && it.target.dialogId == target.dialogId
        } else null
        val n = same?.apply { count++; this.preview = preview; created = now() }
            ?: Notif(next(), to, verb, title, preview, image, actor?.id, target, now()).also { notifications += it }
        push(to, mapOf("type" to "notification", "id" to "${n.id}", "verb" to verb, "title" to title,
            "body" to preview, "actor" to actor?.name, "image" to abs(image),
            "dialog_id" to target.dialogId?.toString(), "track_id" to target.trackId?.toString(), "events" to "${n.count}"))
    }

    /** Sends a chat event to everyone in the dialog, or only to [only]. */
    fun chat(dialog: Int, event: JsonObject, only: Int? = null) {
        val frame = event.toString()
        chatSockets[dialog].orEmpty().filter { only == null || it.first == only }.forEach { it.second.send(frame) }
    }

    // --- tasks -----------------------------------------------------------------------------------

    /** Finishes every task whose time has come. */
    fun tick() {
        val t = now()
        tasks.values.filter { it.status in setOf("processing", "validating", "generating") && t >= it.due }.forEach(::finish)
    }

    private fun finish(k: Task) {
        val u = users[k.user] ?: return
        val i = k.input
        val words = words(i.values.joinToString(" "))
        when (k.mode) {
            "lyrics" -> { k.status = "completed"; k.result = lyricsOf(words) }
            "voice" -> if (k.status == "validating") {
                k.status = "waiting"; k.phrase = (listOf("Мой", "голос") + words.take(5)).joinToString(" ")
            } else {
                val t = Track(next(), u.id, k.title, hzOf(k.title), 3000, audio = k.source.ifEmpty { null },
                    published = false, created = now(), isVoice = true)
                tracks[t.id] = t; k.status = "completed"; k.result = "${t.id}"
            }
            "split" -> {
                val t = i["track_id"]?.toIntOrNull()?.let { tracks[it] }
                if (t == null) { k.status = "failed"; k.error = "Трек не найден" } else {
                    t.stems.clear()
                    val kinds = if (i["type"] == "split_stem") listOf("vocals", "drums", "bass", "other") else listOf("vocals", "instrumental")
                    kinds.forEachIndexed { n, s -> t.stems += StemOut(s, "${t.title} — $s", abs("media/tone/${t.hz / (n + 1) + 110}-${t.ms}.wav")!!) }
                    k.status = "completed"; k.result = "${t.id}"
                }
            }
            "convert" -> {
                val t = i["track_id"]?.toIntOrNull()?.let { tracks[it] }
                if (t == null) { k.status = "failed"; k.error = "Трек не найден" } else { t.hasWav = true; k.status = "completed"; k.result = "${t.id}" }
            }
            else -> {
                val src = i["track_id"]?.toIntOrNull()?.let { tracks[it] }
                val text = listOf("prompt", "style", "lyrics", "tags", "title").mapNotNull { i[it] }.joinToString(" ")
                val secs = i["duration"]?.toDoubleOrNull()
                val t = Track(next(), u.id, k.title, hzOf(text + k.mode), ((secs ?: (2.0 + text.length % 3)) * 1000).toInt().coerceIn(1000, 8000),
                    audio = if (k.mode == "cover" || k.mode == "add_vocals") k.source.ifEmpty { null } else null,
                    lyrics = i["lyrics"]?.takeIf { it.isNotBlank() } ?: if (i["instrumental"] == "true") "" else lyricsOf(words),
                    genres = seed.genres.filter { g -> text.contains(g.name, true) || text.contains(g.slug, true) }.map { it.slug }.toMutableList(),
                    published = false, created = now(), cover = src?.cover)
                tracks[t.id] = t; k.status = "completed"; k.result = "${t.id}"
            }
        }
        if (k.mode != "lyrics" && k.status != "waiting") notify(u.id, null, "generation",
            if (k.status == "completed") "Готово: ${k.title}" else "Не удалось: ${k.title}", k.error ?: k.title,
            NotificationTarget("track", trackId = k.result?.toIntOrNull()?.takeIf { k.mode != "lyrics" }))
    }

    fun words(s: String) = s.split(Regex("[^\\p{L}\\p{N}']+")).filter { it.length > 1 }

    fun lyricsOf(words: List<String>): String {
        val w = words.ifEmpty { listOf("ля", "ла") }
        return (0 until 4).joinToString("\n") { line -> (0 until 4).joinToString(" ") { w[(line * 4 + it) % w.size] } }
    }

    // --- the app's models ------------------------------------------------------------------------

    fun author(u: User) = AuthorOut(u.id, u.name, u.slug, abs(u.avatar), u.verified)
    fun ownerOf(t: Track) = author(users.getValue(t.owner))
    fun commentsOf(t: Track) = comments.values.count { it.track == t.id }

    fun trackOut(t: Track, v: User?) = TrackOut(t.id, t.title, ownerOf(t), abs(t.cover), abs(t.audioPath), t.duration,
        t.plays, t.likes.size, commentsOf(t), t.reposts.size, v?.id in t.likes, v?.id in t.reposts, t.published, iso(t.created))

    fun detail(t: Track, v: User?): TrackDetailOut {
        val o = users.getValue(t.owner)
        val alb = albums.values.firstOrNull { t.id in it.tracks && (it.published || it.owner == v?.id) }
        return TrackDetailOut(t.id, t.title, author(o), abs(t.cover), abs(t.audioPath), t.duration, t.plays, t.likes.size,
            commentsOf(t), t.reposts.size, v?.id in t.likes, v?.id in t.reposts, t.published, iso(t.created),
            seed.genres.filter { it.slug in t.genres }, t.lyrics, t.karaoke != null, v?.id in t.dislikes, v?.id == o.id,
            v?.id == o.id || o.allowDownload, origin + "track/${t.id}/", alb?.let { AlbumBriefOut(it.id, it.title, abs(it.cover)) },
            follows.keys.count { it.second == o.id }, v != null && (v.id to o.id) in follows)
    }

    fun libTrack(t: Track, v: User?) = trackOut(t, v).let {
        LibraryTrackOut(it.id, it.title, it.author, it.cover, it.audioUrl, it.duration, it.plays, it.likes, it.comments,
            it.reposts, it.isLiked, it.isReposted, it.isPublished, it.createdAt, t.note,
            albums.values.any { a -> t.id in a.tracks }, t.hasWav, t.stems.size)
    }

    fun albumOut(a: Album, v: User?) = AlbumOut(a.id, a.title, a.description, abs(a.cover), author(users.getValue(a.owner)),
        a.tracks.size, a.likes.size, a.published, iso(a.created), a.owner == v?.id && !a.published && a.tracks.isNotEmpty())

    fun playlistOut(p: Playlist, trackId: Int? = null) = PlaylistOut(p.id, p.title, p.tracks.size, p.isDefault,
        p.tracks.firstNotNullOfOrNull { tracks[it]?.cover }?.let(::abs), trackId?.let { it in p.tracks })

    fun artist(u: User, v: User?) = ArtistOut(u.id, u.name, u.slug, abs(u.avatar), u.verified,
        follows.keys.count { it.second == u.id }, tracks.values.count { it.owner == u.id && it.published },
        v != null && (v.id to u.id) in follows)

    fun me(u: User) = MeOut(u.id, u.email, u.emailVerified, u.name, u.slug, abs(u.avatar), origin + "u/${u.slug}/",
        u.balance, u.bonus, u.verified)

    fun settings(u: User) = ProfileSettingsOut(u.email, u.name, u.slug, u.bio, u.website, abs(u.avatar), abs(u.cover),
        u.coverY, u.allowDownload, u.allowSocial, u.verified, u.verificationPending)

    fun profile(u: User, v: User?): ProfileOut {
        val own = tracks.values.filter { it.owner == u.id && it.published }
        return ProfileOut(u.id, u.name, u.slug, abs(u.avatar), u.verified, abs(u.cover), u.bio, u.website,
            follows.keys.count { it.second == u.id }, follows.keys.count { it.first == u.id }, own.size,
            own.sumOf { it.likes.size }, own.sumOf { commentsOf(it) }, origin + "u/${u.slug}/",
            v != null && (v.id to u.id) in follows, v?.id == u.id)
    }

    fun commentOut(c: Comment, v: User?): CommentOut = CommentOut(c.id, author(users.getValue(c.author)), c.text, iso(c.created),
        c.likes.size, v?.id in c.likes, v?.id == c.author,
        comments.values.filter { it.parent == c.id }.sortedBy { it.id }.map { commentOut(it, v) })

    fun chatTrack(t: Track) = ChatTrackOut(t.id, t.title, users.getValue(t.owner).name, users.getValue(t.owner).slug,
        abs(t.cover), abs(t.audioPath), t.duration, t.published)

    fun reactions(m: Message, v: Int?) = m.reactions.values.distinct().map { e ->
        val ids = m.reactions.filterValues { it == e }.keys.toList()
        ReactionOut(e, ids.size, ids, v in ids)
    }

    fun msgOut(m: Message, v: Int): ChatMessageOut {
        val d = dialogs.getValue(m.dialog)
        val t = m.track?.let { tracks[it] }
        return ChatMessageOut(m.id, m.sender, m.text, iso(m.created), m.sender == v,
            if (m.sender == v) (d.lastRead[d.other(v)] ?: 0) >= m.id else (d.lastRead[v] ?: 0) >= m.id,
            abs(m.image), m.audio, t?.let(::chatTrack), m.track != null && t == null, m.voice, m.location,
            m.album?.let { albums[it] }?.let { ChatCollectionOut(it.id, "album", it.title, users[it.owner]?.name ?: "", abs(it.cover), it.tracks.size) },
            m.playlist?.let { playlists[it] }?.let { ChatCollectionOut(it.id, "playlist", it.title, users[it.owner]?.name ?: "", playlistOut(it).cover, it.tracks.size) },
            m.edited, m.id in d.pins, reactions(m, v))
    }

    /** The socket form of a message: no is_outgoing, reactions without "mine". */
    fun wsItem(m: Message): JsonObject {
        val o = J.encodeToJsonElement(ChatMessageOut.serializer(), msgOut(m, m.sender)) as JsonObject
        return JsonObject(o - "is_outgoing" + ("is_read" to JsonPrimitive(false)) + ("reactions" to wsReactions(m)))
    }

    fun wsReactions(m: Message) = J.encodeToJsonElement(reactions(m, null).map {
        JsonObject(mapOf("emoji" to JsonPrimitive(it.emoji), "count" to JsonPrimitive(it.count),
            "user_ids" to J.encodeToJsonElement(it.userIds)))
    })

    fun visibleTo(m: Message, v: Int) = v !in m.hiddenFor && m.id > (dialogs.getValue(m.dialog).clearedUpTo[v] ?: 0)

    fun dialogOut(d: Dialog, v: Int): DialogOut {
        val o = users.getValue(d.other(v))
        val msgs = messages.values.filter { it.dialog == d.id && visibleTo(it, v) }
        val last = msgs.lastOrNull()
        return DialogOut(d.id, author(o), last?.let { LastMessageOut(it.text.ifEmpty { preview(it) }, iso(it.created)) },
            msgs.count { it.sender != v && it.id > (d.lastRead[v] ?: 0) }, online(o.id), blocked(v, o.id))
    }

    fun preview(m: Message) = m.text.ifEmpty {
        when {
            m.image != null -> "Фото"; m.voice != null -> "Голосовое сообщение"; m.audio != null -> "Аудио"
            m.location != null -> "Геопозиция"; m.track != null -> "Трек"; m.album != null -> "Альбом"
            m.playlist != null -> "Плейлист"; else -> ""
        }
    }

    fun notifOut(n: Notif) = NotificationOut(n.id, n.verb, n.title, n.preview, abs(n.image), n.actor?.let { users[it] }?.let(::author),
        n.count, n.read, iso(n.created), n.target)

    fun contestWindow(): Pair<Long, Long> {
        val start = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        return start to start + DAY
    }

    companion object {
        fun load(origin: String = ""): StubState {
            val f = listOf(File("stubs/seed.json"), File(System.getProperty("basedir", "."), "stubs/seed.json"))
                .firstOrNull { it.isFile } ?: error("stubs/seed.json not found")
            return StubState(J.decodeFromString(Seed.serializer(), f.readText()), origin)
        }
    }
}
