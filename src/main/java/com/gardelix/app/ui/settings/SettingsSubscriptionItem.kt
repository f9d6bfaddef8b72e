/*
 * Draws the subscription row of the settings list from one SubscriptionOut. The status string
 * picks both the row's texts and its tap action: tapping an active subscription writes "cancel"
 * into the caller's dialog state, and any other status opens the wallet.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.gardelix.app.data.api.SubscriptionOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.profile.MenuRow
import com.gardelix.app.ui.theme.gold

/** Subscription row of the settings list: shows the status and opens cancellation or the wallet. */
internal class SettingsSubscriptionItem(
    private val sub: SubscriptionOut,
    private val app: AppDeps,
    private val dialog: MutableState<String?>,
) {
    /**
     * As an operator, the row is drawn by calling the instance with the lazy item scope.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Any status other than the three listed shows the no-subscription text. Only "active"
        // leads to cancelling, so "cancelled" or "past_due" send the tap to the wallet.
        MenuRow(
            Icons.Rounded.WorkspacePremium,
            when (sub.status) { "active" -> "Подписка активна"; "cancelled" -> "Отменена, действует до ${sub.periodEnd}"; "past_due" -> "Продление не прошло"; else -> "Подписки нет" },
            if (sub.status == "active") "Отключить автопродление" else "Тарифы",
            gold,
        ) { if (sub.status == "active") dialog.value = "cancel" else app.nav.wallet() }
    }
}
