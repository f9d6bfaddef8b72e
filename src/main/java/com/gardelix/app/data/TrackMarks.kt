package com.gardelix.app.data

/**
 * The like/repost state the UI renders. Seeded from the server, changed
 * optimistically, reconciled with the server's answer once it arrives.
 */
data class TrackMarks(
    val liked: Boolean,
    val likes: Int,
    val reposted: Boolean,
    val reposts: Int,
)
