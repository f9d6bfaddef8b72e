package com.gardelix.app.ui.create

import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.LibraryTrackOut
import com.gardelix.app.data.api.VoiceOut

/**
 * The accumulated fields of one create flow.
 */
data class CreateForm(
    val prompt: String = "",
    val title: String = "",
    val style: String = "",
    val lyrics: String = "",
    val negative: String = "",
    val instrumental: Boolean = false,
    val model: String = "V6",
    val vocalGender: String = "",
    val voice: VoiceOut? = null,
    val styleWeight: Float = 0.65f,
    val weirdness: Float = 0.65f,
    val audioWeight: Float = 0.65f,
    val duration: Int? = null,
    val variety: Int = 1,
    val source: String = "library",
    val track: LibraryTrackOut? = null,
    val file: PickedFile? = null,
    val link: String = "",
    val extendAt: Int = 0,
    val splitType: String = "separate_vocal",
    val soundLoop: Boolean = false,
    val soundTempo: String = "",
    val soundKey: String = "",
    val grabLyrics: Boolean = false,
    val purpose: String = "",
    val mood: String = "",
    val details: String = "",
)
