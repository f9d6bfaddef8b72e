package com.gardelix.app.ui.wallet

import com.gardelix.app.data.api.TariffOut
import com.gardelix.app.ui.AppDeps

/**
 * subscribe is true only while no subscription is active.
 */
internal suspend fun payTariff(vm: WalletViewModel, t: TariffOut, subActive: Boolean, app: AppDeps) {
    vm.pay(t.id, subscribe = !subActive).fold(
        onSuccess = app.nav::openUrl,
        onFailure = { app.toast(it.message ?: "Ошибка") },
    )
}
