/*
 * Adds a lazy-list menu row with a person icon; clicking it navigates to the public user page for
 * the current user's slug.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable

import com.gardelix.app.data.api.MeOut
import com.gardelix.app.ui.AppDeps

@Composable
fun LazyItemScope.PublicProfileMenuItem(app: AppDeps, user: MeOut) {
    MenuRow(Icons.Rounded.Person, "Мой публичный профиль", "Как вас видят другие", onClick = { app.nav.user(user.slug) })
}
