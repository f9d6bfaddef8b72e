/*
 * Holds one immutable snapshot of voice-creation input and progress; change a field by making a
 * copy.
 */
package com.gardelix.app.ui.create

import com.gardelix.app.data.PickedFile

/**
 * Defaults give an empty form at VoiceStep.FORM, with skill set to beginner, range 0f..0f and busy
 * false.
 */
data class VoiceState(
    val step: VoiceStep = VoiceStep.FORM,
    val taskId: Int? = null,
    val name: String = "",
    val style: String = "",
    val skill: String = "beginner",
    val description: String = "",
    val source: PickedFile? = null,
    val duration: Float = 0f,
    val range: ClosedFloatingPointRange<Float> = 0f..0f,
    val rights: Boolean = false,
    val phrase: String = "",
    val phraseRecord: PickedFile? = null, // запись самой фразы
    val busy: Boolean = false,
    val error: String? = null,
)
