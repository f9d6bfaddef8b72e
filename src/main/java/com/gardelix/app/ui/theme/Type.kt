/*
 * Supplies the app's Material 3 theme values: one font family, a type scale and a set of corner
 * shapes. The family registers six weights, and all of them come from the same variable font
 * resource through `inter`. Every type scale entry is built by `style`, so all text styles share
 * that family and differ only in size, weight, line height and letter spacing.
 */
package com.gardelix.app.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gardelix.app.R

// Inter as a variable font; each weight is selected through its `wght` axis.
val Inter = FontFamily(
    inter(FontWeight.Normal),
    inter(FontWeight.Medium),
    inter(FontWeight.SemiBold),
    inter(FontWeight.Bold),
    inter(FontWeight.ExtraBold),
    inter(FontWeight.Black),
)

/**
 * The weight is used twice. `weight` lets the family match a requested weight. The variation
 * setting sets the font's weight axis to that weight's number, so SemiBold renders at 600 from the
 * single file.
 */
@OptIn(ExperimentalTextApi::class)
private fun inter(weight: FontWeight) =
    Font(
        R.font.inter,
        weight = weight,
        variationSettings = FontVariation.Settings(FontVariation.weight(weight.weight)),
    )

/**
 * Mobile type scale: size / weight / line height / letter spacing.
 */
val gardelixTypography = Typography(
    displayLarge = style(40, FontWeight.ExtraBold, 46, letter = -1.0),
    displayMedium = style(34, FontWeight.ExtraBold, 40, letter = -0.8),
    displaySmall = style(28, FontWeight.ExtraBold, 34, letter = -0.6),
    headlineLarge = style(26, FontWeight.ExtraBold, 32, letter = -0.5),
    headlineMedium = style(22, FontWeight.Bold, 28, letter = -0.3),
    headlineSmall = style(20, FontWeight.Bold, 26, letter = -0.2),
    titleLarge = style(18, FontWeight.Bold, 24, letter = -0.2),
    titleMedium = style(16, FontWeight.SemiBold, 22),
    titleSmall = style(14, FontWeight.SemiBold, 20),
    bodyLarge = style(16, FontWeight.Normal, 24),
    bodyMedium = style(14, FontWeight.Normal, 20),
    bodySmall = style(12, FontWeight.Normal, 16),
    labelLarge = style(14, FontWeight.SemiBold, 18),
    labelMedium = style(12, FontWeight.SemiBold, 16),
    labelSmall = style(11, FontWeight.Medium, 14, letter = 0.2),
)

/**
 * Plain numbers are turned into sp units here. `letter` is a Double so fractional negative
 * tracking such as -0.5 fits, and it defaults to 0.0. For example, style(16, SemiBold, 22) gives
 * 16sp text on a 22sp line, which leaves 6sp of leading.
 */
private fun style(size: Int, weight: FontWeight, line: Int, letter: Double = 0.0) =
    TextStyle(
        fontSize = size.sp,
        fontWeight = weight,
        fontFamily = Inter,
        letterSpacing = letter.sp,
        lineHeight = line.sp,
    )

/**
 * Corner radii rise with each size category, from 8dp for extraSmall to 28dp for extraLarge.
 */
val gardelixShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)
