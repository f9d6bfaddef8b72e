package com.gardelix.app.ui.create

/**
 * Private at top level, so visible only inside this file.
 */
private enum class Step {
    PURPOSE,
    STYLE,
    MOOD,
    VOCAL,
    DETAILS,
    WRITING,
    DONE,
}
