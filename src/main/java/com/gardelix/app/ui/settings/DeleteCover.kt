/*
 * Deletes the cover through the model and toasts whatever it returns.
 */
package com.gardelix.app.ui.settings

import com.gardelix.app.ui.AppDeps

internal suspend fun deleteCover(model: SettingsViewModel, deps: AppDeps) { toast(deps, model.deleteCover()) }
