/*
 * Adds a profile-list menu row for the wallet and plans (top up balance, subscription, history)
 * that opens the wallet screen.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountBalanceWallet
import androidx.compose.runtime.Composable
import com.gardelix.app.ui.AppDeps

@Composable
private fun LazyItemScope.WalletItem(app: AppDeps) {
    // No tint argument is passed, so the row uses MenuRow's default.
    MenuRow(
        Icons.Rounded.AccountBalanceWallet,
        "Кошелёк и тарифы",
        "Пополнить баланс, подписка, история",
    ) { app.nav.wallet() }
}
