@file:JvmName("SettingsStoreKt")

package com.gardelix.app.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

// Plain preferences (non-secret): theme + offline-download toggle.
internal val Context.settingsStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * These key strings are what is on disk; renaming either one loses values already saved under it.
 */
internal val THEME = stringPreferencesKey("theme")
internal val OFFLINE = booleanPreferencesKey("offline_download")
