package com.gardelix.app.ui.settings

import android.content.Context
import android.net.Uri

import com.gardelix.app.ui.AppDeps

/**
 * A null result means the upload succeeded; otherwise it is the error text.
 */
internal suspend fun uploadCoverAction(vm: SettingsViewModel, ctx: Context, uri: Uri, app: AppDeps) {
    toast(app, vm.uploadCover(ctx, uri) ?: "Обложка обновлена")
}
