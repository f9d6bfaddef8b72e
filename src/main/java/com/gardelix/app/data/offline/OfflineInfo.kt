package com.gardelix.app.data.offline

/** The offline cache: a sync running, downloaded tracks, bytes on disk (audio and covers). */
data class OfflineInfo(
    val busy: Boolean = false,
    val count: Int = 0,
    val bytes: Long = 0,
)
