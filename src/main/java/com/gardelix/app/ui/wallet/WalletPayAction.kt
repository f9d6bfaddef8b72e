package com.gardelix.app.ui.wallet

import com.gardelix.app.ui.AppDeps

/** Requests a payment URL and opens it; on failure shows the error as a toast. */
internal suspend fun payAndOpenLink(vm: WalletViewModel, app: AppDeps) {
    // An exception without a message falls back to the generic toast text.
    vm.pay(null, true).onSuccess { url: String ->
        app.nav.openUrl(url)
    }.onFailure { e: Throwable ->
        app.toast(e.message ?: "Ошибка")
    }
}
