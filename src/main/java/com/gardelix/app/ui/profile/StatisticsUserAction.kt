/*
 * Click handler that opens the user page for its slug; an empty slug does nothing.
 */
package com.gardelix.app.ui.profile

import com.gardelix.app.ui.AppDeps

private class StatisticsUserAction(private val slug: String, private val app: AppDeps) : () -> Unit {
    override fun invoke() { if (slug.isNotEmpty()) app.nav.user(slug) }
}
