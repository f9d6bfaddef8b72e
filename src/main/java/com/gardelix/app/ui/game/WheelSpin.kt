/*
 * Spins a prize wheel so that the segment chosen by the server ends up under the top pointer. It
 * calls vm.spin(true), turns the returned segment index into a target angle, and animates rotation
 * there for 4200 ms. It then shows the message and refreshes the game; on failure it shows a
 * toast, and the spinning flag is cleared either way.
 */
package com.gardelix.app.ui.game

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import com.gardelix.app.data.api.SpinOut
import com.gardelix.app.data.api.WheelSegmentOut
import com.gardelix.app.ui.AppDeps

internal suspend fun wheelSpin(
    vm: GameViewModel,
    spinning: MutableState<Boolean>,
    result: MutableState<String?>,
    segments: List<WheelSegmentOut>,
    rotation: Animatable<Float, AnimationVector1D>,
    app: AppDeps,
) {
    spinning.value = true
    result.value = null
    val out = vm.spin(true)
    out.onSuccess { s: SpinOut ->
        val sectors = segments.size.coerceAtLeast(1)
        val sectorSize = 360f / sectors
        val idx = s.segmentIndex ?: 0
        // Example: with 8 segments, sectorSize is 45, so index 2 gives a center of 112.5 and a
        // targetMod of 157.5.
        val centerAngle = (idx + 0.5f) * sectorSize
        val targetMod = (270 - centerAngle) // 270° = "12 часов" в CW системе Compose.
        val current = rotation.value
        // This removes the partial turn, then adds six full turns plus targetMod, so the wheel
        // lands at targetMod mod 360; for example, 400 becomes 400 - 40 + 2160 + 157.5 = 2677.5.
        val next = current - (current % 360f) + 360f * 6 + targetMod
        rotation.animateTo(
            next,
            animationSpec = tween(4200, easing = FastOutSlowInEasing),
        )
        result.value = s.message
        vm.refreshGame()
    }
    out.onFailure { app.toast(it.message ?: "Не получилось") }
    spinning.value = false
}
