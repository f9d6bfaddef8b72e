/*
 * Draws the screen header: a back arrow or a spacer, a one-line title, and caller-supplied actions
 * on the right. The back arrow goes through the activity's back dispatcher when one is available
 * and falls back to the app navigator otherwise. A transparent mode sets no background and
 * switches the content colour to white for placing the bar over artwork.
 */
package com.gardelix.app.ui.shell

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.theme.Sb

/**
 * Верхняя панель экрана: «назад» (через навигатор), заголовок и действия справа.
 * [transparent] — без фона и белым, поверх обложки; высота 56dp под статус-баром.
 */
@Composable
fun ScreenTopBar(
    title: String,
    showBack: Boolean = true,
    transparent: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val app = LocalApp.current
    // The arrow does what the system back does, so a screen's own BackHandler (the create tab's
    // workspace) takes it first.
    val back = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // Icon and Text read LocalContentColor by default, so the arrow, the title and any action
    // icons take white or the text colour without setting their own tint.
    CompositionLocalProvider(LocalContentColor provides if (transparent) Color.White else Sb.colors.text) {
        // The background is applied before statusBarsPadding, so it fills the area under the
        // status bar. The 56dp height applies after that inset, so the total height is the inset
        // plus 56dp.
        Row(
            Modifier
                .fillMaxWidth()
                .background(if (transparent) Color.Transparent else Sb.colors.background)
                .statusBarsPadding()
                .height(56.dp)
                .padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showBack) {
                // With no dispatcher owner in composition, back falls to app.nav.back, so the
                // arrow still navigates.
                IconButton(onClick = { if (back != null) back.onBackPressed() else app.nav.back() }) {
                    Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Назад")
                }
            } else {
                // Without the arrow, a 12dp spacer keeps the title off the edge.
                Spacer(Modifier.width(12.dp))
            }
            // weight(1f) gives the title all the width the arrow and actions leave, so actions
            // stay at the right edge and a long title ends in an ellipsis.
            Text(
                title,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Actions run in the Row's scope, so they can use RowScope modifiers such as weight or
            // align.
            actions()
        }
    }
}
