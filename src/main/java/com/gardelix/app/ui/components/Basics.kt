/*
 * Holds small shared Compose pieces: cards, author names, icon tiles, stat tiles, an animated
 * equalizer, search rows and the logo, all coloured from Sb.colors and accent. Only EqualizerBars
 * keeps state, an infinite transition. Clickability is added only when a handler is given, so a
 * card or tile without one has no ripple or click semantics.
 */
package com.gardelix.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gardelix.app.data.api.ArtistOut
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/** Карточка приложения: фон card, обводка, скругление 20dp; с [onClick] — нажимается целиком. */
@Composable
fun SbCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    padding: PaddingValues = PaddingValues(16.dp),
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(20.dp)
    // Clip comes before background and border so both follow the rounded shape; padding comes
    // last, so it sits inside the clickable area and the ripple covers the whole card.
    Column(
        modifier
            .clip(shape)
            .background(Sb.colors.card)
            .border(1.dp, Sb.colors.border, shape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(padding),
        content = content,
    )
}

/** Имя автора в одну строку, с галочкой у подтверждённых. */
@Composable
fun AuthorName(
    name: String,
    isVerified: Boolean,
    modifier: Modifier = Modifier,
    color: Color = Sb.colors.textMuted,
    style: TextStyle = MaterialTheme.typography.bodySmall,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // weight with fill = false lets a short name take only its own width, while a long one
        // shrinks and ellipsizes, leaving room for the badge.
        Text(
            name,
            color = color,
            style = style,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        if (isVerified) {
            // Passes true because the check is already done here.
            Box(Modifier.padding(start = 4.dp)) { VerifiedBadge(true) }
        }
    }
}

/** Галочка подтверждённого автора; для неподтверждённого ничего не рисует. */
@Composable
fun VerifiedBadge(verified: Boolean) {
    if (verified) Icon(Icons.Rounded.Verified, "Подтверждён", Modifier.size(14.dp), tint = accent)
}

/** Иконка на скруглённой подложке цвета [bg] (приглушённого). */
@Composable
fun IconTile(icon: ImageVector, size: Dp = 40.dp, tint: Color = accent, bg: Color = tint) {
    // Corner radius and icon scale with size: at 40dp the corners are 12dp and the icon 22dp. The
    // background is bg at 15% alpha, so the default tile is a faint tint of the icon colour.
    Box(
        Modifier.size(size).clip(RoundedCornerShape(size * 0.3f)).background(bg.copy(alpha = 0.15f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, null, Modifier.size(size * 0.55f), tint = tint)
    }
}

/** Плитка показателя: иконка и значение, под ними подпись. */
@Composable
fun StatBox(
    icon: ImageVector,
    value: String,
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    background: Color = Sb.colors.card,
    onClick: (() -> Unit)? = null,
) {
    // Clips before background and clickable so the ripple stays inside the 14dp corners; unlike
    // SbCard it has no border.
    Column(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Icon(icon, null, Modifier.size(18.dp), tint = color)
            Text(value, color = Sb.colors.text, style = MaterialTheme.typography.titleMedium)
        }
        Text(label, color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/** Три прыгающих столбика «играет сейчас»; на паузе стоят. */
@Composable
fun EqualizerBars(modifier: Modifier = Modifier, color: Color = accent, playing: Boolean = true) {
    // One transition drives all three bars and keeps running while paused; only its value is
    // ignored then.
    val transition = rememberInfiniteTransition(label = "eq")
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
        // The periods are 300, 430 and 560 ms for i = 0, 1 and 2, and each bar rises from 25% to
        // full height and back.
        repeat(3) { i ->
            // Each bar has its own period, so the three never move in step.
            val level by transition.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(300 + i * 130), RepeatMode.Reverse),
                label = "bar$i",
            )
            // Each bar gets an equal share of the width; fillMaxHeight needs the caller's modifier
            // to give the row a bounded height. Paused bars stand at 30%.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight(if (playing) level else 0.3f)
                    .background(color, RoundedCornerShape(1.dp)),
            )
        }
    }
}

/** Строка автора в результатах поиска. */
@Composable
fun ArtistRow(artist: ArtistOut, isMe: Boolean, onOpen: () -> Unit, onFollow: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(horizontal = 20.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Avatar(artist.avatar, artist.name, 46.dp)
        Column(Modifier.weight(1f)) {
            AuthorName(artist.name, artist.isVerified, color = Sb.colors.text, style = MaterialTheme.typography.titleSmall)
            // The noun form that plural picks follows the follower count, out of three Russian
            // forms.
            Text(
                "${formatCount(artist.followers)} ${plural(artist.followers, "подписчик", "подписчика", "подписчиков")}",
                color = Sb.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The viewer's own row shows a label instead of a follow button.
        if (isMe) Text("Это вы", color = Sb.colors.textFaint, style = MaterialTheme.typography.labelMedium)
        else FollowButton(following = artist.isFollowing, onClick = onFollow, compact = true)
    }
}

/** Логотип-надпись в акцентном градиенте. */
@Composable
fun GardelixLogo(fontSize: TextUnit = 28.sp) {
    // The gradient goes into the text style's brush, which paints the glyphs themselves.
    Text(
        "Gardelix",
        style = MaterialTheme.typography.headlineLarge.copy(
            brush = Sb.colors.accentGradient,
            fontSize = fontSize,
            fontWeight = FontWeight.Black,
        ),
    )
}

/** Подпись над полем формы. */
@Composable
fun Caption(text: String) {
    Text(text, color = Sb.colors.textMuted, style = MaterialTheme.typography.labelMedium)
}

/** Иконка кнопки меню трека. */
@Composable
fun TrackMenuIcon() {
    Icon(Icons.Rounded.MoreVert, "Меню", tint = Sb.colors.textMuted)
}
