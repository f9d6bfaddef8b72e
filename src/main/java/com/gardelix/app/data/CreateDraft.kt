/*
 * Holds one pending lyrics-and-style pair in a singleton, so the screen that sets it and the
 * screen that reads it share the same values.
 */
package com.gardelix.app.data

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Lyrics and style handed from the AI chat (or a lyrics result) to the next create form, which
 * applies them once and clears them.
 */
@Singleton
class CreateDraft @Inject constructor() {
    var lyrics: String? = null
    var style: String? = null
}
