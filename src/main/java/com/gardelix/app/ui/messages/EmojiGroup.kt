/*
 * Groups emoji strings under an id, an icon and a label.
 */
package com.gardelix.app.ui.messages

data class EmojiGroup(val id: String, val icon: String, val label: String, val emojis: List<String>)
