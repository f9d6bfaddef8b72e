package com.gardelix.app.ui

import com.gardelix.app.data.api.TrackOut

/** Текущее модальное окно поверх экрана (если null — ничего не открыто). */
sealed interface AppDialog {
    /** Куда добавить трек. */
    data class AddToPlaylist(val track: TrackOut) : AppDialog

    /** Пожаловаться. */
    data class Report(val type: String, val id: Int, val title: String) : AppDialog
}
