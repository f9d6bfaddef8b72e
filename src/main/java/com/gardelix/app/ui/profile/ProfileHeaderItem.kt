/*
 * Renders the top of a profile screen as one lazy-list item: the avatar, the name with an optional
 * verified mark, the handle, an optional bio and website link, action buttons and a row of
 * counters. The class holds the profile, the app dependencies, a slot for actions on one's own
 * profile and a view model, and invoking it emits the whole layout. Own profiles show the supplied
 * actions slot, while other profiles get ProfileButtons bound to the model. Taps on the website
 * and on the follower and following counters all go through deps.nav.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gardelix.app.data.api.ProfileOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.plural
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/** Шапка профиля: аватар, имя, действия, статистика. */
class ProfileHeaderItem(
    private val profile: ProfileOut,
    private val deps: AppDeps,
    private val ownHeaderActions: @Composable () -> Unit,
    private val model: UserViewModel,
) {
    /**
     * Declared as a member extension on LazyItemScope, so it needs a LazyItemScope receiver as
     * well as this object to be called.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // The negative offset moves the column up 48dp so the avatar overlaps the content above
        // it. Offset does not change the measured size, so the item still reserves its unshifted
        // height below.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp).offset(y = (-48).dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // Аватар с кольцом цвета фона
            Box(
                Modifier.size(104.dp).clip(CircleShape)
                    .border(4.dp, Sb.colors.background, CircleShape),
                contentAlignment = Alignment.TopStart,
            ) { Avatar(profile.avatar, profile.name, 104.dp) }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(profile.name, style = MaterialTheme.typography.headlineMedium, color = Sb.colors.text)
                // The spacer is inside the condition so that an unverified name has no trailing
                // gap.
                if (profile.isVerified) {
                    Spacer(Modifier.width(6.dp))
                    Icon(Icons.Rounded.Verified, "Верифицирован",
                        Modifier.size(22.dp), tint = accent)
                }
            }
            Text("@${profile.slug}", style = MaterialTheme.typography.bodyMedium,
                color = Sb.colors.textFaint)
            // isNotBlank also hides a bio made only of whitespace, not just an empty one.
            if (profile.bio.isNotBlank()) {
                Text(profile.bio, style = MaterialTheme.typography.bodyMedium,
                    color = Sb.colors.textMuted, modifier = Modifier.padding(top = 8.dp))
            }
            if (profile.website.isNotBlank()) {
                // remember keeps the same lambda instance across recompositions and rebuilds it
                // only when deps or profile change by equals.
                val onWebsite = remember(deps, profile) { { deps.nav.openUrl(profile.website) } }
                Row(Modifier.padding(top = 6.dp)
                    .clickable(onClick = onWebsite),
                    verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.Link, null, Modifier.size(16.dp), tint = accent)
                    Spacer(Modifier.width(4.dp))
                    Text(profile.website.removePrefix("https://").removePrefix("http://"),
                        style = MaterialTheme.typography.bodySmall, color = accent)
                }
            }
            Spacer(Modifier.height(14.dp))
            // isOwn alone decides between the caller's own-profile actions and the follow-style
            // buttons driven by the model.
            if (profile.isOwn) ownHeaderActions()
            else ProfileButtons(profile, model)
            Spacer(Modifier.height(14.dp))
            // Статистика: подписчики, подписки, лайки, треки
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top) {
                // The same slug goes to nav.follows with a different list key, "followers" here
                // and "following" below.
                val onFollowers = remember(deps, profile) { { deps.nav.follows(profile.slug, "followers") } }
                Stat(profile.followers, plural(profile.followers, "подписчик", "подписчика", "подписчиков"),
                    onFollowers)
                val onFollowing = remember(deps, profile) { { deps.nav.follows(profile.slug, "following") } }
                Stat(profile.following, plural(profile.following, "подписка", "подписки", "подписок"),
                    onFollowing)
                // Likes and tracks are passed without a click handler.
                Stat(profile.totalLikes, plural(profile.totalLikes, "лайк", "лайка", "лайков"))
                Stat(profile.tracks, plural(profile.tracks, "трек", "трека", "треков"))
            }
        }
    }
}
