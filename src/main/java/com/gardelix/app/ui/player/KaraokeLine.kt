/*
 * Pairs a list of karaoke words with a gap flag as one line.
 */
package com.gardelix.app.ui.player

import com.gardelix.app.data.api.KaraokeWord

internal data class KaraokeLine(val gap: Boolean, val words: List<KaraokeWord>)
