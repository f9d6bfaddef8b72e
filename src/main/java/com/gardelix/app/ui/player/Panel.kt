/*
 * Enumerates three player panels, COVER, LYRICS and QUEUE, with ordinals zero to two.
 */
package com.gardelix.app.ui.player

internal enum class Panel { COVER, LYRICS, QUEUE }
