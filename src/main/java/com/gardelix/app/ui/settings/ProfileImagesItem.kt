/*
 * Draws the profile header card in settings: a cover image or a hint, the avatar and a change pill
 * on top, and delete pills below. Taps on the cover, the avatar and the change pill launch the two
 * photo pickers with the same imageRequest, and their results go to the callbacks the pickers were
 * registered with. Deletions run as coroutines in the given scope through deleteAvatar and
 * deleteCover, with the view model and app passed along. Nothing here changes profile, so the card
 * shows new images only when it is rebuilt from a fresh snapshot.
 */
package com.gardelix.app.ui.settings

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gardelix.app.data.api.ProfileSettingsOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.Avatar
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.theme.Sb
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the cover, avatar and delete actions from one profile snapshot; it holds no state of its
 * own, so the delete pills change only when the caller supplies a new profile.
 */
internal class ProfileImagesItem(
    private val coverPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val imageRequest: PickVisualMediaRequest,
    private val profile: ProfileSettingsOut,
    private val avatarPicker: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val scope: CoroutineScope,
    private val app: AppDeps,
    private val vm: SettingsViewModel,
) {
    /* ---------- ШАПКА ПРОФИЛЯ ---------- */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The clip comes before the background, so both the card colour and the cropped cover
        // image get the rounded corners.
        Box(
            Modifier
                .fillMaxWidth()
                .height(130.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Sb.colors.card)
                .clickable {
                    // Tapping anywhere on the cover that is not the avatar or the pill opens the
                    // cover picker.
                    coverPicker.launch(imageRequest)
                },
            contentAlignment = Alignment.TopStart
        ) {
            // Later children of a Box draw on top, so the avatar row must stay after the cover
            // image.
            if (profile.cover != null) AsyncImage(
                model = profile.cover,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            else Text(
                "Обложка профиля — нажмите, чтобы загрузить",
                modifier = Modifier.align(Alignment.Center),
                color = Sb.colors.textMuted
            )
            // Аватар поверх обложки
            Row(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This inner clickable takes the tap, so tapping the avatar opens the avatar
                // picker, not the cover picker.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier.clickable {
                        // Both pickers get the same imageRequest, so the avatar and the cover
                        // accept the same kinds of media.
                        avatarPicker.launch(imageRequest)
                    }
                ) { Avatar(profile.avatar, profile.displayName, 72.dp) }

                Spacer(Modifier.width(10.dp))
                // The pill launches the same avatar picker as tapping the avatar itself, as a
                // labelled target.
                Pill("Сменить аватар", active = true, onClick = { avatarPicker.launch(imageRequest) })
            }
        }
        // The delete row sits below the card. If neither image is set it is empty but still takes
        // its 8dp top padding.
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each delete action appears only when there is something to remove.
            if (profile.avatar != null)
                // Launched in the held scope, so the removal outlives this composition; its result
                // reaches the screen only through a new profile.
                Pill("Удалить аватар", onClick = {
                    scope.launch { deleteAvatar(vm, app) }
                })
            // Same pattern as the avatar: shown only while a cover is set, and removal runs
            // through deleteCover in the held scope.
            if (profile.cover != null)
                Pill("Удалить обложку", onClick = {
                    scope.launch { deleteCover(vm, app) }
                })
        }
    }
}
