/*
 * Draws two pills that switch the wallet between tariffs (index 0) and history (index 1) by
 * writing a MutableIntState that the caller owns and reads. Picking history also starts its first
 * page load when its page is still 0.
 */
package com.gardelix.app.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.gardelix.app.ui.components.Pill

@Composable
internal fun LazyItemScope.WalletTabsRowItem(
    tab: MutableIntState,
    vm: WalletViewModel,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The active flag comes from the index, so exactly one pill is active for 0 or 1, and
        // neither is active for any other value.
        Pill(
            text      = "Тарифы",
            active    = tab.intValue == 0,
            onClick   = { tab.intValue = 0 },
        )
        Pill(
            text      = "История",
            active    = tab.intValue == 1,
            onClick   = {
                tab.intValue = 1
                // First visit to the history tab loads its first page
                if (vm.history.state.value.page == 0) vm.history.loadMore()
            },
        )
    }
}
