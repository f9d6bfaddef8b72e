/*
 * Adds a profile-list menu row for token giveaways (wheel of fortune, slots and a track of the
 * day) that opens the game screen.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.runtime.Composable
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.theme.gold

@Composable
fun LazyItemScope.GameItem(app: AppDeps) {
    MenuRow(
        Icons.Rounded.CardGiftcard,
        "Раздача токенов",
        "Колесо удачи, слоты и «Трек дня»",
        tint = gold,
    ) { app.nav.game() }
}
