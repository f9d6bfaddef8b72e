/*
 * Declares a fixed, ordered catalogue of emoji groups for the messages screen, built once as a
 * top-level value with each group carrying a string id, a label, an icon and its emoji list.
 */
package com.gardelix.app.ui.messages

/**
 * Holds nine groups, from "smileys" through "flags", in the order written, since listOf keeps
 * insertion order. The result is a read-only List, so callers cannot add or remove groups. Each
 * group's emojis come from splitting its string on the characters passed to split.
 */
val EMOJI_GROUPS = listOf(
    EmojiGroup(
        id = "smileys",
        label = "",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "people",
        label = "\u0416\u0435\u0441\u0442\u044b \u0438 \u043b\u044e\u0434\u0438",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "music",
        label = "\u041c\u0443\u0437\u044b\u043a\u0430 \u0438 \u0437\u0430\u043d\u044f\u0442\u0438\u044f",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "nature",
        label = "\u0416\u0438\u0432\u043e\u0442\u043d\u044b\u0435 \u0438 \u043f\u0440\u0438\u0440\u043e\u0434\u0430",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "food",
        label = "\u0415\u0434\u0430 \u0438 \u043d\u0430\u043f\u0438\u0442\u043a\u0438",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "travel",
        label = "",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "objects",
        label = "",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "symbols",
        label = "",
        icon = "",
        emojis = "".split(*charArrayOf())
    ),
    EmojiGroup(
        id = "flags",
        label = "",
        icon = "",
        emojis = "".split(*charArrayOf())
    )
)
