/*
 * Turns screen-level navigation requests into route strings for a NavHostController, and into
 * Android intents for external links and sharing. Each detail method fills the placeholders of a
 * Routes pattern with its arguments, so a string built here must stay in step with the matching
 * Routes constant. Tab switches pop back to home while saving and restoring per-tab state.
 */
package com.gardelix.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.navigation.NavHostController

/**
 * Централизованная навигация.
 * Экраны зовут только её, сами routes/URI не знают.
 */
class Navigator(
    private val nav: NavHostController,
    private val context: Context,
) {
    /**
     * Returns false when nothing could be popped, leaving the stack unchanged.
     */
    fun back() = nav.popBackStack()

    fun track(id: Int) = nav.navigate("track/$id")
    fun user(slug: String) = nav.navigate("user/$slug")
    fun album(id: Int) = nav.navigate("album/$id")
    fun playlist(id: Int) = nav.navigate("playlist/$id")
    /**
     * The name goes into a query argument and is encoded so spaces, '&' or '/' in it cannot break
     * the route; the slug is inserted as is.
     */
    fun genre(slug: String, name: String) = nav.navigate("genre/$slug?name=${Uri.encode(name)}")
    fun chart(sort: String) = nav.navigate("chart/$sort")
    fun follows(slug: String, kind: String) = nav.navigate("follows/$slug/$kind")
    fun dialogs() = nav.navigate(Routes.DIALOGS)
    fun chat(id: Int, name: String) = nav.navigate("chat/$id?name=${Uri.encode(name)}")
    fun notifications() = nav.navigate(Routes.NOTIFICATIONS)
    fun game() = nav.navigate(Routes.GAME)
    fun wallet() = nav.navigate(Routes.WALLET)
    fun settings() = nav.navigate(Routes.SETTINGS)
    fun statistics() = nav.navigate(Routes.STATISTICS)
    fun activity() = nav.navigate(Routes.ACTIVITY)
    fun createMode(mode: String) = nav.navigate("create/$mode")
    fun tasks() = nav.navigate(Routes.TASKS)
    fun feed() = nav.navigate(Routes.FEED)
    fun blog() = nav.navigate(Routes.BLOG)
    fun offline() = nav.navigate(Routes.OFFLINE)
    fun blogPost(id: Int) = nav.navigate("blog/$id")
    fun login() = nav.navigate(Routes.LOGIN)

    /** Переключение нижнего таба с сохранением состояния (bottom-nav паттерн). */
    fun tab(route: String) {
        // Pops everything above home and saves it, then restores any saved stack of the target
        // tab; launchSingleTop stops a repeated tap on the current tab from stacking a duplicate.
        nav.navigate(route) {
            popUpTo(Routes.HOME) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }

    fun openUrl(url: String) {
        // Any failure, such as no app able to handle the URI, is swallowed, so the call then does
        // nothing.
        runCatching {
            // NEW_TASK allows the start from a non-Activity context such as the application
            // context.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /**
     * Sends "title — url" as plain text through the system chooser.
     */
    fun share(title: String, url: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$title — $url")
        context.startActivity(
            Intent.createChooser(send, "Поделиться").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
