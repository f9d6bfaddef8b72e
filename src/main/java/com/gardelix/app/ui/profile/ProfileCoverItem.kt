/*
 * Draws the fixed-height header band of a profile in a lazy list. It shows the cover image when
 * the profile has one and an accent-to-card gradient otherwise. A darkening scrim is laid over
 * either one. The class holds only the profile, and each composition reads its cover afresh.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gardelix.app.data.api.ProfileOut
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accentDeep

class ProfileCoverItem(
    private val p: ProfileOut
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The fixed 170dp height keeps the band's size whether the image is loading, failed or
        // absent. Children fill it, so the Crop scale trims the image instead of stretching it.
        Box(
            Modifier
                .fillMaxWidth()
                .height(170.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Only null selects the gradient. Any other value goes to Coil as the model, so an
            // empty or broken URL still takes the image branch.
            if (p.cover != null) {
                AsyncImage(
                    model = p.cover,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // No cover image: fall back to an accent gradient
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    accentDeep.copy(alpha = 0.7f),
                                    Sb.colors.card
                                )
                            )
                        )
                )
            }
            // This box is drawn last, so it lies on top of the cover. It runs from transparent at
            // the top to background at 60% alpha at the bottom, blending the band into the page.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Sb.colors.background.copy(alpha = 0.6f)
                        )
                    )
                )
            )
        }
    }
}
