/*
 * Exposes the shared AppDeps to composables; reading it with no provider above throws an error.
 */
package com.gardelix.app.ui

import androidx.compose.runtime.staticCompositionLocalOf

val LocalApp = staticCompositionLocalOf<AppDeps> { error("AppDeps не передан") }
