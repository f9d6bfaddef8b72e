/*
 * Immutable description of one create option, with an icon and an optional priceKey.
 */
package com.gardelix.app.ui.create

import androidx.compose.ui.graphics.vector.ImageVector

data class CreateMode(
    val key: String,
    val title: String,
    val text: String,
    val icon: ImageVector,
    val priceKey: String?,
)
