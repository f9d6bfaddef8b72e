/*
 * Wraps Material3 buttons and a plain Row into the app's rounded button styles. Each one uses
 * CircleShape, so with a fixed height the ends are fully round, and colours come from accent and
 * Sb.colors. Variants are chosen by flags such as busy, active, outlined, compact and following,
 * not by separate components.
 */
package com.gardelix.app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/** Главная кнопка: акцентная заливка; пока [busy] — спиннер вместо текста и нажатия нет. */
@Composable
fun AccentButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    busy: Boolean = false,
    icon: ImageVector? = null,
) {
    // Busy also disables the button, so a repeated tap cannot fire onClick while the action runs;
    // the disabled colours are Material's defaults.
    Button(
        onClick = onClick,
        modifier = modifier.height(48.dp),
        enabled = enabled && !busy,
        shape = CircleShape,
        colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White),
    ) {
        // The 20dp spinner fits within the 48dp height, so the button keeps its height when it
        // switches.
        if (busy) {
            CircularProgressIndicator(Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            // The icon and its 8dp gap come before the text only when an icon is given.
            if (icon != null) {
                Icon(icon, null, Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(text, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** Второстепенная кнопка с обводкой. */
@Composable
fun OutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    height: Dp = 48.dp,
) {
    // The default border and content colour are replaced by theme ones; the icon keeps the accent
    // tint while the text uses the text colour.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(height),
        shape = CircleShape,
        border = BorderStroke(1.dp, Sb.colors.border),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Sb.colors.text),
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(20.dp), tint = accent)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Капсула: метка, вкладка или мелкое действие. [active] — акцентная заливка, [outlined] — только
 * обводка; без [onClick] капсула не нажимается.
 */
@Composable
fun Pill(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    active: Boolean = false,
    outlined: Boolean = false,
    compact: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // The foreground is white only on the accent fill, and the theme text colour otherwise.
    val fg = if (active) Color.White else Sb.colors.text
    // active takes precedence over outlined, so an active outlined pill is filled and gets no
    // border.
    Row(
        modifier
            .clip(CircleShape)
            .background(if (active) accent else if (outlined) Color.Transparent else Sb.colors.card)
            .then(if (outlined && !active) Modifier.border(1.dp, Sb.colors.border, CircleShape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(if (compact) PaddingValues(horizontal = 10.dp, vertical = 5.dp) else PaddingValues(horizontal = 14.dp, vertical = 8.dp)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The icon is accent-coloured unless the pill is active, where it turns white like the
        // text.
        if (icon != null) Icon(icon, null, Modifier.size(if (compact) 14.dp else 16.dp), tint = if (active) fg else accent)
        Text(text, color = fg, style = if (compact) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium)
    }
}

/** Подписаться / «Вы подписаны»; компактная — высотой 34dp. */
@Composable
fun FollowButton(
    following: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    // Example: compact gives a 34dp height with 12dp side padding; otherwise 44dp with 20dp.
    val height = if (compact) 34.dp else 44.dp
    val padding = PaddingValues(horizontal = if (compact) 12.dp else 20.dp)
    // Both states call the same onClick, so the caller decides whether a tap follows or unfollows.
    if (following) {
        OutlinedButton(
            onClick = onClick,
            modifier = modifier.height(height),
            shape = CircleShape,
            contentPadding = padding,
            border = BorderStroke(1.dp, Sb.colors.border),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = Sb.colors.textMuted),
        ) { Text("Вы подписаны", style = MaterialTheme.typography.labelMedium) }
    } else {
        Button(
            onClick = onClick,
            modifier = modifier.height(height),
            shape = CircleShape,
            contentPadding = padding,
            colors = ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White),
        ) { Text("Подписаться", style = MaterialTheme.typography.labelMedium) }
    }
}

/** Чип фильтра: выбранный — акцентный. */
@Composable
fun SunoChip(text: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip is an active pill at normal size with no icon.
    Pill(text, active = selected, onClick = onClick)
}
