/*
 * Serializable blog category whose slug and name must both appear in JSON.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class BlogCategoryOut(
    val slug: String,
    val name: String,
)
