/*
 * Builds image helpers on Coil: a cover and an avatar that load a URL into a clipped box, with a
 * fallback when the URL is null, and a state holding an image's average colour. The boxes draw
 * their background first, so it shows while an image loads or if loading fails.
 */
package com.gardelix.app.ui.components

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.Coil
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.accentDeep

/** Квадратная обложка со скруглением [radius]; без картинки — нота на подложке. */
@Composable
fun Cover(url: String?, modifier: Modifier = Modifier, radius: Dp = 12.dp) {
    // The size comes from the caller's modifier; the image fills it and is cropped to the clipped
    // shape.
    Box(
        modifier.clip(RoundedCornerShape(radius)).background(Sb.colors.cardElevated),
        contentAlignment = Alignment.Center,
    ) {
        if (url == null) {
            Icon(Icons.Rounded.MusicNote, null, tint = Sb.colors.textFaint)
        } else {
            AsyncImage(url, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/** Круглый аватар; без картинки — первая буква имени. */
@Composable
fun Avatar(url: String?, name: String, size: Dp = 40.dp) {
    Box(
        Modifier.size(size).clip(CircleShape).background(Sb.colors.accentSoft),
        contentAlignment = Alignment.Center,
    ) {
        if (url == null) {
            // The font size is 40% of the avatar, so 40dp gives 16sp; an empty name shows no
            // letter.
            Text(
                name.take(1).uppercase(),
                color = accent,
                fontWeight = FontWeight.Bold,
                fontSize = (size.value * 0.4f).sp,
            )
        } else {
            AsyncImage(url, name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/**
 * Средний цвет обложки (для градиента под ней). Пока картинка не загружена или её нет —
 * [accentDeep].
 */
@Composable
fun rememberCoverColor(url: String?): State<Color> {
    val context = LocalContext.current
    // Keyed on url, so a new URL restarts loading; the value is not reset, so the previous colour
    // stays until the new one is ready.
    return produceState(accentDeep, url) {
        if (url == null) return@produceState
        // A 64-pixel request is enough for an average and cheap to decode; hardware bitmaps are
        // turned off because getPixel cannot read them.
        val request = ImageRequest.Builder(context).data(url).size(64).allowHardware(false).build()
        // A failed load or a drawable that is not a bitmap leaves the current colour unchanged.
        val bitmap = (Coil.imageLoader(context).execute(request) as? SuccessResult)
            ?.let { (it.drawable as? BitmapDrawable)?.bitmap } ?: return@produceState
        // Scaling to one pixel averages the whole image.
        value = Color(Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0))
    }
}
