package com.gardelix.app.ui.messages

import com.gardelix.app.data.PickedFile
import com.gardelix.app.data.api.ShareItemOut

/** An optimistic message awaiting (or having failed) confirmation from the server. */
data class PendingMessage(
    val localId: Long,
    val text: String,
    val createdAt: String,
    val failed: Boolean = false,
    val file: PickedFile? = null,
    val kind: String? = null,
    val share: ShareItemOut? = null,
    val voiceDuration: Double? = null,
    val waveform: List<Int> = emptyList(),
)
