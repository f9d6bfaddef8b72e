package com.gardelix.app.ui.music

import com.gardelix.app.data.api.GenreOut
import com.gardelix.app.ui.AppDeps

/**
 * Opens the genre screen for the given genre.
 */
internal class GenreNavAction(
    private val app: AppDeps,
    private val genre: GenreOut,
) : () -> Unit {
    /**
     * Navigates by slug and passes the genre name along with it.
     */
    override fun invoke() {
        app.nav.genre(genre.slug, genre.name)
    }
}
