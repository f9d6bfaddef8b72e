/*
 * Defines the route patterns used for navigation. Braced parts are arguments: Navigator builds
 * concrete routes by substituting them, so track(7) yields "track/7" for TRACK.
 */
package com.gardelix.app.ui

/** Маршруты навигации. */
object Routes {
    const val HOME = "home"
    const val SEARCH = "search"
    const val CREATE = "create"
    const val LIBRARY = "library"
    const val PROFILE = "profile"

    const val LOGIN = "login"
    const val TRACK = "track/{id}"
    const val USER = "user/{slug}"
    const val ALBUM = "album/{id}"
    const val PLAYLIST = "playlist/{id}"
    /**
     * Only slug is a path segment; the display name travels as an encoded query argument, as
     * Navigator.genre and Navigator.chat build it.
     */
    const val GENRE = "genre/{slug}?name={name}"
    const val CHART = "chart/{sort}"
    const val FOLLOWS = "follows/{slug}/{kind}"
    const val DIALOGS = "dialogs"
    const val CHAT = "chat/{id}?name={name}"
    const val NOTIFICATIONS = "notifications"
    const val GAME = "game"
    const val WALLET = "wallet"
    const val SETTINGS = "settings"
    const val STATISTICS = "statistics"
    const val ACTIVITY = "activity"
    /**
     * Shares the "create" prefix with the CREATE tab: plain "create" is the tab, while "create/x"
     * carries a mode segment.
     */
    const val CREATE_MODE = "create/{mode}"
    const val TASKS = "tasks"
    const val FEED = "feed"
    const val BLOG = "blog"
    const val BLOG_POST = "blog/{id}"
    const val OFFLINE = "offline"

    /**
     * Five top-level tabs; Navigator.tab pops back to HOME, the first of them, on every switch.
     */
    val tabs = listOf(HOME, SEARCH, CREATE, LIBRARY, PROFILE)
}
