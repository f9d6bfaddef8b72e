/*
 * Serializable body that wraps a single string, which is written under the key "code".
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

@Serializable data class CodeIn(val code: String)
