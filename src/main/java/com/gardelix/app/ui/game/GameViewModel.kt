package com.gardelix.app.ui.game

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.ContestOut
import com.gardelix.app.data.api.GameOut
import com.gardelix.app.data.api.SpinOut
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Хаб игры. Спин с флагом `wheel`: колесо или слоты. Ответ несёт актуальный баланс —
 * обновляем его в сессии, чтобы хедер/профиль были в синке.
 */
@HiltViewModel
class GameViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
) : ViewModel() {

    private val _contest = MutableStateFlow<Load<ContestOut>>(Load.Loading)
    val contest: StateFlow<Load<ContestOut>> = _contest
    private val _game = MutableStateFlow<Load<GameOut>>(Load.Loading)
    val game: StateFlow<Load<GameOut>> = _game
    init { reload() }

    fun reload() {
        viewModelScope.load(_contest, true) { api.contest() }
        viewModelScope.load(_game, true) { api.game() }
    }

    /** Вступить в конкурс; после успеха перечитываем contest. */
    suspend fun join(): Pair<Boolean, String?> = try {
        val r = apiCall { api.joinContest() }
        // Reached only when joinContest succeeded; the contest reload is launched, not awaited, so
        // join returns before the new state arrives.
        viewModelScope.load(_contest, true) { api.contest() }
        true to r.detail
    } catch (e: ApiException) {
        // The message may be null; the caller still gets false.
        false to e.message
    }

    /**
     * Спин (колесо/слоты). Возвращает `Result`; при успехе обновляет в сессии
     * баланс и бонусные очки.
     */
    suspend fun spin(wheel: Boolean): Result<SpinOut> = runCatching {
        // runCatching also catches ApiException, so a failed spin comes back as a failure Result
        // and the session balance stays untouched.
        apiCall { if (wheel) api.spinWheel() else api.spinSlots() }
    }.onSuccess { r ->
        auth.updateBalance(r.balance, r.bonusPoints)
    }

    /**
     * Returns the Job so the caller can wait for the game reload.
     */
    fun refreshGame(): Job = viewModelScope.load(_game, true) { api.game() }
}
