/*
 * Stores one auth token in a Preferences DataStore and mirrors it in a StateFlow kept hot by an IO
 * scope. Construction blocks once to read the stored value, so token is correct from the start;
 * save waits for the mirror, clear does not.
 */
package com.gardelix.app.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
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
class TokenStore @Inject constructor(@ApplicationContext private val context: Context) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** In-memory mirror of the persisted token, seeded synchronously with the stored value. */
    val token: StateFlow<String?> = context.authStore.data
        .map { it[TOKEN] }
        .stateIn(scope, SharingStarted.Eagerly, runBlocking { context.authStore.data.first()[TOKEN] })

    /**
     * Returns once persisted and mirrored in [token], so the next request already carries it.
     */
    suspend fun save(token: String) {
        context.authStore.edit { it[TOKEN] = token }
        // Suspends until the collected flow emits this value; saving the token already held
        // returns at once.
        this.token.first { it == token }
    }

    suspend fun clear() {
        // Returns without waiting for token to turn null.
        context.authStore.edit { it.remove(TOKEN) }
    }
}

/**
 * Top-level delegate so every caller shares one DataStore for the "auth" file.
 */
internal val Context.authStore: DataStore<Preferences> by preferencesDataStore(name = "auth")

internal val TOKEN = stringPreferencesKey("token")
