/*
 * Holds the login screen's state and runs email login, registration, email-code checks, password
 * reset, and browser or Telegram sign-in. The screen observes the single LoginState in state, and
 * each action replaces it through update. Network calls run in viewModelScope. The loading flag
 * blocks a second submit, and the Telegram job is kept so that a new attempt or a cancel stops the
 * previous one. A successful sign-in either sets verified or moves to VERIFY mode with the
 * returned email.
 */
package com.gardelix.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.data.auth.SocialAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val social: SocialAuth,
) : ViewModel() {

    /**
     * The initial state is computed once, when the view model is created, so later changes to
     * auth.me do not update it.
     */
    private val _state = MutableStateFlow(initial())
    val state: StateFlow<LoginState> = _state

    /** Already signed in but not verified -> go straight to the code step. */
    private fun initial(): LoginState {
        val me = auth.me.value
        return if (me != null && !me.emailVerified) {
            LoginState(mode = LoginMode.VERIFY, email = me.email)
        } else LoginState()
    }

    fun edit(transform: (LoginState) -> LoginState) {
        // Every edit clears the shown error, so typing dismisses it, while message and fieldErrors
        // stay.
        _state.update { transform(it).copy(error = null) }
    }

    fun switchMode(mode: LoginMode) =
        _state.update { it.copy(mode = mode, error = null, message = null, fieldErrors = emptyMap()) }

    /** Email path: login, register, code check or password reset. */
    fun submit() {
        // The request uses this snapshot, so edits made while it is running do not change what is
        // sent.
        val s = _state.value
        // Taps are ignored while a request is in flight.
        if (s.loading) return
        _state.update { it.copy(loading = true, error = null, message = null, fieldErrors = emptyMap()) }
        viewModelScope.launch {
            try {
                val me = when (s.mode) {
                    LoginMode.REGISTER -> auth.register(s.name, s.email, s.password, s.confirm)
                    LoginMode.VERIFY -> auth.verifyEmail(s.code)
                    LoginMode.RESET -> {
                        val msg = auth.passwordReset(s.email)
                        // Reset returns to LOGIN mode and shows the returned message, and
                        // return@launch skips the verified check below.
                        _state.update { it.copy(loading = false, mode = LoginMode.LOGIN, message = msg) }
                        return@launch
                    }
                    else -> auth.login(s.email, s.password)
                }
                // Unverified -> show the code step (register lands here too).
                _state.update {
                    if (me.emailVerified) it.copy(loading = false, verified = true)
                    else it.copy(loading = false, mode = LoginMode.VERIFY, email = me.email)
                }
            } catch (e: ApiException) {
                // Clearing loading lets submit run again, and the server's message and per-field
                // errors are shown.
                _state.update { it.copy(loading = false, error = e.message, fieldErrors = e.fieldErrors) }
            }
        }
    }

    fun resend() = viewModelScope.launch {
        // A failed resend is still shown through message rather than error.
        val msg = try { auth.resendCode() } catch (e: ApiException) { e.message }
        _state.update { it.copy(message = msg) }
    }

    /** Opens the provider's sign-in page in the browser. */
    fun browser(provider: String) = social.startBrowser(provider)

    private var telegramJob: Job? = null

    fun telegram() {
        // Cancelling any earlier wait keeps only one Telegram attempt running.
        telegramJob?.cancel()
        _state.update { it.copy(telegramWaiting = true, error = null) }
        telegramJob = viewModelScope.launch {
            try {
                val me = social.telegram()
                _state.update {
                    // A blank email is treated as verified, which skips the code step.
                    if (me.emailVerified || me.email.isBlank()) it.copy(telegramWaiting = false, verified = true)
                    else it.copy(telegramWaiting = false, mode = LoginMode.VERIFY, email = me.email)
                }
            } catch (e: ApiException) {
                // Any failure goes back to the form with the error shown.
                _state.update { it.copy(telegramWaiting = false, error = e.message) }
            }
        }
    }

    fun cancelTelegram() {
        telegramJob?.cancel()
        // A cancel shows no error, because only the waiting flag is cleared.
        _state.update { it.copy(telegramWaiting = false) }
    }

    fun logout() = viewModelScope.launch {
        auth.logout()
        // After logout finishes, the state becomes a fresh LoginState and does not go through
        // initial().
        _state.value = LoginState()
    }
}
