/*
 * Draws the subscription-plan card for one lazy-list item from a SubscriptionPlanOut and the
 * caller's active flag. The flag chooses between a status pill in the header row and a purchase
 * button at the bottom. The plan's own status string separately controls the pill text and the
 * renewal line. A button click passes through app.requireLogin before payAndOpenLink runs in a
 * coroutine on the scope given to the constructor.
 */
package com.gardelix.app.ui.wallet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gardelix.app.data.api.SubscriptionPlanOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.gold

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The subscription-plan item of the wallet list. When the subscription is
 * active a status pill is shown; otherwise a button starts the purchase
 * after the user has logged in.
 */
internal class SubscriptionPlanItem(
    private val sub: SubscriptionPlanOut,
    private val active: Boolean,
    private val app: AppDeps,
    private val scope: CoroutineScope,
    private val vm: WalletViewModel,
) {
    /** Called from an item with its scope: `SubscriptionPlanItem(…)(this)`. */
    @Composable operator fun invoke(scope0: LazyItemScope) {
        val s = sub
        SbCard(modifier = Modifier.fillMaxWidth()) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Rounded.WorkspacePremium, null, tint = gold)
                    Spacer(Modifier.width(8.dp))
                    // The title takes weight 1f, so it fills the row and pushes the pill to the
                    // end.
                    Text(
                        "Подписка Gardelix",
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f),
                    )
                    // The caller's active flag and s.status are checked independently, so the pill
                    // can be shown while status is not "active"; it then reads "До " followed by
                    // periodEnd.
                    if (active) {
                        Pill(
                            text = if (s.status == "active") "Активна" else "До ${s.periodEnd}",
                            active = true,
                        )
                    }
                }
                Spacer(Modifier.height(6.dp))
                // toInt truncates the price toward zero, so 299.9 is shown as 299 here and in the
                // button label.
                Text(
                    "${s.tokens} токенов каждый месяц и доступ к покупке пакетов — ${s.price.toInt()} ₽ в месяц",
                    color = Sb.colors.textMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // This line ignores the active flag and needs a non-blank periodEnd, so an empty
                // renewal date is never printed.
                if (s.status == "active" && s.periodEnd.isNotBlank()) {
                    Text(
                        "Продление ${s.periodEnd}",
                        color = Sb.colors.textFaint,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (!active) {
                    Spacer(Modifier.height(12.dp))
                    // The purchase coroutine runs on the constructor's scope, not on one tied to
                    // this composable, and only after requireLogin calls its callback.
                    AccentButton(
                        "Оформить за ${s.price.toInt()} ₽",
                        onClick = { app.requireLogin { scope.launch { payAndOpenLink(vm, app) } } },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
