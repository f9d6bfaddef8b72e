/*
 * Owns the session state: the token comes from TokenStore, while the profile and unread count live
 * in state flows here. login and register go through signIn, which saves the token, publishes the
 * user, loads the unread count and syncs the push token. logout and deleteAccount end in signOut,
 * which clears the token and waits until the token flow shows null. A collector started in init
 * also clears the profile and count whenever the token becomes null from anywhere.
 */
package com.gardelix.app.data.auth

import android.os.Build
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.CodeIn
import com.gardelix.app.data.api.DeleteAccountIn
import com.gardelix.app.data.api.EmailIn
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.LoginIn
import com.gardelix.app.data.api.MeOut
import com.gardelix.app.data.api.RegisterIn
import com.gardelix.app.data.api.TokenOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.push.PushRegistrar
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The signed-in user: the token (kept by [TokenStore]), the profile with its balance, and the
 * unread notification count. Every call throws [ApiException] on failure.
 */
@Singleton
class AuthRepository @Inject constructor(
    private val api: GardelixApi,
    private val tokens: TokenStore,
    private val push: PushRegistrar,
) {
    /**
     * Lives as long as the singleton; nothing here cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The stored token; null while signed out. */
    val token: StateFlow<String?> = tokens.token

    private val _me = MutableStateFlow<MeOut?>(null)
    val me: StateFlow<MeOut?> = _me

    private val _unread = MutableStateFlow(0)
    val unread: StateFlow<Int> = _unread

    /** Same label as the social sign-in sends, capped at 100 characters. */
    private val device = "${Build.MANUFACTURER} ${Build.MODEL}".take(100)

    init {
        // A token cleared anywhere (logout, or a 401 in AuthInterceptor) drops the user too.
        scope.launch {
            // A non-null token leaves the values as they are, since signIn and refresh fill them.
            tokens.token.collect { if (it == null) { _me.value = null; _unread.value = 0 } }
        }
    }

    /**
     * Reads the token's current value, so this is true as soon as TokenStore publishes a token.
     */
    fun isLoggedIn(): Boolean = tokens.token.value != null

    suspend fun login(email: String, password: String): MeOut =
        signIn(apiCall { api.login(LoginIn(email, password, device)) })

    suspend fun register(name: String, email: String, password: String, confirm: String): MeOut =
        signIn(apiCall { api.register(RegisterIn(name, email, password, confirm, device)) })

    /**
     * The verified user replaces the stored profile; the token is untouched.
     */
    suspend fun verifyEmail(code: String): MeOut =
        apiCall { api.verifyEmail(CodeIn(code)) }.also { _me.value = it }

    /** Returns the server's message (where the reset link went). */
    suspend fun passwordReset(email: String): String =
        apiCall { api.passwordReset(EmailIn(email)) }.detail

    suspend fun resendCode(): String = apiCall { api.resendCode() }.detail

    /**
     * Reloads the user and the unread count. Signed out, it only clears them; a failure throws and
     * leaves the previous values.
     */
    suspend fun refresh() {
        if (!isLoggedIn()) {
            _me.value = null
            _unread.value = 0
            return
        }
        // The profile is stored before the count is fetched, so a failure of the second call
        // leaves the new profile with the old count.
        _me.value = apiCall { api.me() }
        _unread.value = apiCall { api.unread() }.unread
    }

    /**
     * The push token is removed while the session still authorises it. A failed server logout
     * (offline, token already expired) still signs out on this device.
     */
    suspend fun logout() {
        push.unregister()
        try {
            // Only ApiException is swallowed; any other exception propagates and skips signOut.
            apiCall { api.logout() }
        } catch (_: ApiException) {
        }
        signOut()
    }

    /** Deletes the account on the server, then signs out here. A refusal throws and keeps the session. */
    suspend fun deleteAccount(password: String, confirmation: String) {
        apiCall { api.deleteAccount(DeleteAccountIn(password, confirmation)) }
        signOut()
    }

    /**
     * Overwrites the count without a server call; the next refresh or signIn replaces it.
     */
    fun setUnread(n: Int) {
        _unread.value = n
    }

    /** Without [bonusPoints] the stored bonus points stay as they are. */
    fun updateBalance(balance: Int, bonusPoints: Int? = null) {
        // With no profile loaded the null stays. updateBalance(50) on balance 10 and bonus 3 gives
        // balance 50 and bonus 3.
        _me.update { it?.copy(balance = balance, bonusPoints = bonusPoints ?: it.bonusPoints) }
    }

    private suspend fun signIn(out: TokenOut): MeOut {
        // The token is saved before any further call. If the unread call throws, the token and
        // user stay set, push.sync does not run, and the caller gets the exception.
        tokens.save(out.token)
        _me.value = out.user
        _unread.value = apiCall { api.unread() }.unread
        push.sync()
        return out.user
    }

    private suspend fun signOut() {
        tokens.clear()
        // clear returns before the token flow follows; isLoggedIn() must be false on return.
        tokens.token.first { it == null }
        _me.value = null
        _unread.value = 0
    }
}
