/*
 * Keeps the theme choice and the offline-download toggle in a preferences DataStore and exposes
 * each as a StateFlow. Both flows are shared eagerly in a background scope and seeded by a
 * blocking first read, so they hold the stored value from construction on. The setters write
 * through edit, and the flows then pick up the change from the store's data stream.
 */
package com.gardelix.app.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.gardelix.app.ui.theme.ThemeMode
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking

@Singleton
class SettingsStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Constructing the store blocks the calling thread until that first read finishes.
     */
    val theme: StateFlow<ThemeMode> = context.settingsStore.data
        .map { parse(it[THEME]) }
        .stateIn(scope, SharingStarted.Eagerly, runBlocking { parse(context.settingsStore.data.first()[THEME]) })

    /** Offline downloads default ON. */
    val offline: StateFlow<Boolean> = context.settingsStore.data
        .map { it[OFFLINE] ?: true }
        .stateIn(scope, SharingStarted.Eagerly, runBlocking { context.settingsStore.data.first()[OFFLINE] ?: true })

    /**
     * A missing value, or a stored name matching no entry, falls back to SYSTEM.
     */
    internal fun parse(value: String?): ThemeMode =
        ThemeMode.entries.find { it.name == value } ?: ThemeMode.SYSTEM

    suspend fun setTheme(mode: ThemeMode) {
        context.settingsStore.edit { it[THEME] = mode.name }
    }

    suspend fun setOffline(on: Boolean) {
        context.settingsStore.edit { it[OFFLINE] = on }
    }
}

// Plain preferences (non-secret): theme + offline-download toggle.
internal val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Saved values are found by these key names, so renaming a key loses what was stored under it.
 */
internal val THEME = stringPreferencesKey("theme")
internal val OFFLINE = booleanPreferencesKey("offline_download")
