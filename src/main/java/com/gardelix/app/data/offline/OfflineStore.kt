/*
 * Keeps an on-device copy of two track lists, the "wave" and the signed-in user's default
 * playlist, and downloads their audio and covers for offline playback. Startup, offline-setting
 * changes, login or logout, and a validated network all call requestSync, which debounces into
 * sync under a mutex. sync refreshes the saved JSON lists when the network allows, deletes files
 * no longer listed, fetches missing ones and republishes the lists filtered to what is on disk.
 * liked, wave and info are the StateFlows callers observe; clear wipes everything under the same
 * mutex.
 */
package com.gardelix.app.data.offline

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.Uri
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TrackOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SettingsStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class OfflineStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: GardelixApi,
    private val auth: AuthRepository,
    private val settings: SettingsStore,
    private val http: OkHttpClient,
    private val json: Json,
) {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the setting and login
     * collectors that share this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises sync and clear, so clear cannot delete files while a sync pass is still working
     * through them.
     */
    private val mutex = Mutex()
    private val dir = File(context.filesDir, "offline").apply { mkdirs() }
    private val audioDir = File(dir, "audio").apply { mkdirs() }
    private val coverDir = File(dir, "covers").apply { mkdirs() }
    private val listSerializer = ListSerializer(TrackOut.serializer())

    /**
     * Seeded straight from the saved JSON, without the downloaded-file filter that publish
     * applies, so until the first publish these lists can include tracks that have no local audio.
     */
    private val _liked = MutableStateFlow<List<TrackOut>>(readList(LIKED))
    private val _wave = MutableStateFlow<List<TrackOut>>(readList(WAVE))
    val liked: StateFlow<List<TrackOut>> = _liked
    val wave: StateFlow<List<TrackOut>> = _wave

    private val _info = MutableStateFlow(OfflineInfo())
    val info: StateFlow<OfflineInfo> = _info

    private var pending: Job? = null

    init {
        refreshInfo()
        // саморегулировка: переключили тумблер — докачиваем/чистим
        scope.launch {
            // drop(1) skips the value a StateFlow replays on collection, so only a real toggle
            // schedules a run.
            settings.offline.drop(1).collect { requestSync(500) }
        }
        // сменился аккаунт — пересобираем кэш под нового
        scope.launch {
            // Only login and logout transitions trigger. A token change within one logged-in state
            // does not.
            // The wave is the account's own (daily mix or, signed out, popular), so it is fetched
            // again rather than kept for its TTL.
            auth.token.map { it != null }.distinctUntilChanged().drop(1).collect { requestSync(500, freshWave = true) }
        }
        listenNetwork()
        requestSync(3_000)
    }

    /** Локальный файл трека, если он скачан. */
    fun audioFile(trackId: Int): File? =
        File(audioDir, "$trackId.mp3").takeIf { it.exists() && it.length() > 0 }

    fun coverFile(trackId: Int): File? =
        File(coverDir, "$trackId.jpg").takeIf { it.exists() && it.length() > 0 }

    private fun TrackOut.local(): TrackOut =
        coverFile(id)?.let { copy(cover = Uri.fromFile(it).toString()) } ?: this

    /** Дебаунс: не чаще одного прогона, последний фронт переживает серию триггеров. */
    fun requestSync(delayMs: Long = 4_000, freshWave: Boolean = false) {
        // A burst of triggers yields one run, delayMs after the last one: requestSync(500)
        // followed 100 ms later by requestSync(3_000) syncs once, at about 3.1 s.
        pending?.cancel()
        pending = scope.launch {
            delay(delayMs)
            sync(freshWave)
        }
    }

    suspend fun sync(freshWave: Boolean = false): Unit = mutex.withLock {
        // withLock is inline, so this return leaves sync before busy is set.
        if (!settings.offline.value) return  // тумблер между запросом и стартом — не качаем
        _info.value = _info.value.copy(busy = true)
        try {
            // волна обновляется в фоне по TTL (или вручную) — но не теряет список при офлайне
            val waveFile = File(dir, WAVE)
            // WAVE_TTL is 21,600,000 ms, so a wave file last written seven hours ago is fetched
            // again even without freshWave.
            val freshenWave = freshWave ||
                !waveFile.exists() ||
                System.currentTimeMillis() - waveFile.lastModified() > WAVE_TTL
            // A failed call becomes null, which later means "keep the previously saved list".
            val waveTracks = if (freshenWave) {
                runCatching {
                    apiCall {
                        if (auth.isLoggedIn()) api.dailyMix()
                        else api.tracks(sort = "popular", size = WAVE_SIZE).items
                    }
                }.getOrNull()?.take(WAVE_SIZE)
            } else null
            // When signed out the liked list is an empty list, not null, so it is saved and its
            // files are pruned below.
            val likedTracks = if (!auth.isLoggedIn()) emptyList()
            else runCatching {
                apiCall {
                    // The playlist flagged isDefault serves as the liked list; with no such
                    // playlist the list is empty.
                    val fav = api.myPlaylists().firstOrNull { it.isDefault }
                    fav?.id?.let { api.playlist(it).tracks } ?: emptyList()
                }
            }.getOrNull()?.take(LIKED_LIMIT)

            // null = обновить не вышло (офлайн) — остаётся прошлый список
            waveTracks?.let { save(WAVE, it) }
            likedTracks?.let { save(LIKED, it) }

            // Reads back from disk so a list whose refresh failed still counts. Tracks without
            // audioUrl are dropped, which the audioUrl!! below depends on. A track found in both
            // lists is kept once.
            val all = (readList(WAVE) + readList(LIKED))
                .filter { it.audioUrl != null }
                .distinctBy { it.id }
            val wanted = all.map { it.id }.toSet()
            // сборка: вычищаем то, что уже не в волне/«Любимых»
            audioDir.listFiles()?.filter { it.nameWithoutExtension.toIntOrNull() !in wanted }?.forEach { it.delete() }
            coverDir.listFiles()?.filter { it.nameWithoutExtension.toIntOrNull() !in wanted }?.forEach { it.delete() }

            for (t in all) {
                // Rechecked for every track so switching offline off stops the pass; finally still
                // clears busy.
                if (!settings.offline.value) return
                if (audioFile(t.id) == null) download(t.audioUrl!!, File(audioDir, "${t.id}.mp3"))
                if (coverFile(t.id) == null) t.cover?.let { download(it, File(coverDir, "${t.id}.jpg")) }
                // Publishing after each track makes the lists grow as files arrive.
                publish()
            }
            // Covers the case where the loop never runs, for example when both lists are empty.
            publish()
        } finally {
            _info.value = _info.value.copy(busy = false)
            refreshInfo()
        }
    }

    /** Списки показываем только то, что реально скачано — и с локальными обложками, если они скачаны. */
    private fun publish() {
        // Only tracks whose audio is on disk are shown.
        _wave.value = readList(WAVE).filter { audioFile(it.id) != null }.map { it.local() }
        _liked.value = readList(LIKED).filter { audioFile(it.id) != null }.map { it.local() }
        refreshInfo()
    }

    /**
     * Streams into a .part file and renames it only when finished, so audioFile never matches a
     * partial download. Errors and non-2xx responses give false, and the track is tried again on
     * the next sync.
     */
    private fun download(url: String, target: File): Boolean = runCatching {
        val tmp = File(target.parentFile, "${target.name}.part")
        http.newCall(Request.Builder().url(url).build()).execute().use { resp ->
            if (!resp.isSuccessful) return false
            resp.body!!.byteStream().use { input ->
                tmp.outputStream().use { out -> input.copyTo(out) }
            }
        }
        tmp.renameTo(target)
    }.getOrDefault(false)

    /**
     * Leaves the offline setting untouched, so a later sync downloads the lists again.
     */
    fun clear() {
        scope.launch {
            mutex.withLock {
                audioDir.listFiles()?.forEach { it.delete() }
                coverDir.listFiles()?.forEach { it.delete() }
                File(dir, WAVE).delete()
                File(dir, LIKED).delete()
                _wave.value = emptyList()
                _liked.value = emptyList()
                refreshInfo()
            }
        }
    }

    private fun refreshInfo() {
        // count covers only .mp3 files in the audio directory, while bytes also adds every file in
        // the cover directory.
        val audio = audioDir.listFiles()?.filter { it.extension == "mp3" } ?: emptyList()
        val bytes = audio.sumOf { it.length() } + (coverDir.listFiles()?.sumOf { it.length() } ?: 0)
        _info.value = _info.value.copy(count = audio.size, bytes = bytes)
    }

    /**
     * A missing or unparsable file reads as an empty list.
     */
    private fun readList(name: String): List<TrackOut> = runCatching {
        json.decodeFromString(listSerializer, File(dir, name).readText())
    }.getOrDefault(emptyList())

    private fun save(name: String, tracks: List<TrackOut>) {
        // The whole JSON goes to a temporary file first, so the list file is replaced only by
        // complete content.
        val tmp = File(dir, "$name.tmp")
        tmp.writeText(json.encodeToString(listSerializer, tracks))
        val target = File(dir, name)
        target.delete()
        tmp.renameTo(target)
    }

    /**
     * With no ConnectivityManager nothing is registered, and runCatching ignores any registration
     * error.
     */
    private fun listenNetwork() {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
        runCatching {
            cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onCapabilitiesChanged(net: Network, caps: NetworkCapabilities) {
                    // Only a validated network, not a mere connection, schedules a sync.
                    if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        requestSync(2_000)
                    }
                }
            })
        }
    }

    private companion object {
        const val WAVE = "wave.json"
        const val LIKED = "liked.json"
        /**
         * Both limits are applied with take after fetching; WAVE_SIZE is also the page size
         * requested for the popular tracks.
         */
        const val LIKED_LIMIT = 500
        const val WAVE_SIZE = 30
        const val WAVE_TTL = 6 * 60 * 60 * 1000L  // волна обновляется раз в 6 часов
    }
}
