/*
 * Runs one slot-machine spin: it flags spinning and clears the old result, flickers the reels in a
 * separate coroutine while vm.spin(false) waits for the server, then stops the reels one at a time
 * on the returned combination. On failure it shows a toast instead, and the spinning flag is
 * cleared on either outcome.
 */
package com.gardelix.app.ui.game

import androidx.compose.runtime.MutableState
import com.gardelix.app.data.api.SpinOut
import com.gardelix.app.ui.AppDeps
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun slotsSpin(
    scope: CoroutineScope,
    vm: GameViewModel,
    spinning: MutableState<Boolean>,
    result: MutableState<String?>,
    symbols: List<String>,
    reels: MutableState<List<String>>,
    app: AppDeps,
) {
    spinning.value = true
    result.value = null
    // Барабаны крутятся, пока ждём ответ сервера.
    val flicker = scope.launch { spinReelsForever(symbols, reels) }
    val out = vm.spin(false)
    // The reels keep flickering for another 700 ms after the reply arrives, before the flicker
    // coroutine is cancelled.
    delay(700)
    flicker.cancel()
    out.onSuccess { s: SpinOut ->
        val target = s.combination?.map { it.toString() } ?: reels.value
        // Останавливаем барабаны по одному слева направо.
        for (i in 0 until 3) {
            // Each stop plays six 70 ms frames (about 420 ms) that randomize reel i and every reel
            // to its right, while reels already stopped stay fixed.
            repeat(6) {
                reels.value = reels.value.mapIndexed { j, sym ->
                    if (j >= i) symbols.random() else sym
                }
                delay(70)
            }
            // If the combination is null, target is the current reels, so they stay where they
            // are; if it has fewer than three entries, the missing reels also keep their current
            // symbol.
            reels.value = reels.value.mapIndexed { j, sym ->
                if (j == i) target.getOrNull(i) ?: sym else sym
            }
        }
        result.value = s.message
        vm.refreshGame()
    }
    out.onFailure { app.toast(it.message ?: "Не получилось") }
    // This runs after both success and failure.
    spinning.value = false
}
