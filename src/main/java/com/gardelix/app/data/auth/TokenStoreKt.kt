package com.gardelix.app.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this the only delegate for "auth"; two DataStores on one file throw.
 */
internal val Context.authStore: DataStore<Preferences> by preferencesDataStore(name = "auth")

internal val TOKEN = stringPreferencesKey("token")
