/*
 * Renders the wallet's load failure as a lazy list item, showing the error message with a retry
 * that reloads through the view model.
 */
package com.gardelix.app.ui.wallet

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gardelix.app.data.api.TariffsOut
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.components.ErrorState

@Composable
internal fun LazyItemScope.WalletLoadErrorItem(
    s: Load<TariffsOut>,
    vm: WalletViewModel,
) {
    // Callers must pass only the Load.Error state, since the cast throws for any other state.
    ErrorState((s as Load.Error).message, onRetry = { vm.load() })
}
