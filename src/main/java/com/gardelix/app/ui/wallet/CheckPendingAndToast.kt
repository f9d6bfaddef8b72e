package com.gardelix.app.ui.wallet

import com.gardelix.app.ui.AppDeps

// Runs the pending check and shows its message, if any, as a toast.
suspend fun checkPendingAndToast(model: WalletViewModel, app: AppDeps) {
    val msg = model.checkPending()
    // A null message means nothing to report, so no toast appears.
    if (msg != null) app.toast(msg)
}
