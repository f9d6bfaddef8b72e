/*
 * Shows the user's balance, a tab row, and then one of two bodies in a single LazyColumn: on tab 0
 * the subscription plan and the tariff cards from the view model's tariffs, and on tab 1 the paged
 * transaction history with a loading, error or empty footer. The screen keeps the selected tab and
 * the list state. The list state serves both for scrolling and for paging the history. Tapping a
 * tariff first asks for sign-in, then launches payTariff in the composition's scope. Each time the
 * screen resumes, checkPendingAndToast runs, so an invoice paid outside the app is checked on
 * return.
 */
package com.gardelix.app.ui.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.gardelix.app.data.api.TariffOut
import com.gardelix.app.data.api.TransactionOut
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.OnNearEnd
import com.gardelix.app.ui.components.EmptyState
import com.gardelix.app.ui.components.ErrorState
import com.gardelix.app.ui.components.LoadingState
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.components.SbCard
import com.gardelix.app.ui.components.formatDate
import com.gardelix.app.ui.shell.ScreenTopBar
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.success
import kotlinx.coroutines.launch

/** Кошелёк: баланс, пакеты токенов и подписка (вкладка 0), история операций (вкладка 1). */
@Composable
fun WalletScreen(vm: WalletViewModel = hiltViewModel()) {
    val app = LocalApp.current
    val scope = rememberCoroutineScope()
    // Collected as State rather than delegated, because WalletItemContent takes the State itself.
    val me = app.auth.me.collectAsStateWithLifecycle()
    val tariffs by vm.tariffs.collectAsStateWithLifecycle()
    val history by vm.history.state.collectAsStateWithLifecycle()
    // 0 selects tariffs and subscription, 1 selects history; WalletTabsRowItem changes it and both
    // the list body and the paging hook read it.
    val tab = remember { mutableIntStateOf(0) }
    val list = rememberLazyListState()

    // The payment page opens outside the app; back on screen, a pending invoice is checked.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { scope.launch { checkPendingAndToast(vm, app) } }
    // Scrolling near the end pages the history only on the history tab, so reaching the bottom of
    // the tariff list loads nothing.
    list.OnNearEnd { if (tab.intValue == 1) vm.history.loadMore() }

    Column(Modifier.fillMaxSize()) {
        ScreenTopBar("Кошелёк")
        LazyColumn(
            state = list,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // WalletItemContent returns a content lambda, which is invoked here with this item's
            // scope.
            item { WalletItemContent(me)(this) }
            item { WalletTabsRowItem(tab, vm) }
            if (tab.intValue == 0) {
                when (val s = tariffs) {
                    Load.Loading -> item { LoadingState() }
                    is Load.Error -> item { WalletLoadErrorItem(s, vm) }
                    is Load.Ready -> {
                        val sub = s.data.subscription
                        // A cancelled plan still runs until its period end, so it counts as active.
                        val active = sub.status == "active" || sub.status == "cancelled"
                        // The same active flag reaches the plan item and every tariff's payment,
                        // so both treat a cancelled plan alike.
                        item { SubscriptionPlanItem(sub, active, app, scope, vm)(this) }
                        // Keying by id keeps each card's composition tied to its tariff when the
                        // list changes.
                        items(s.data.tariffs, key = { it.id }) { t ->
                            TariffCard(t) { app.requireLogin { scope.launch { payTariff(vm, t, active, app) } } }
                        }
                    }
                }
            } else {
                // History rows come first; the footer below reflects the pager's current state.
                items(history.items, key = { it.id }) { TransactionRow(it) }
                // Copied to a local so the null check below can smart-cast it for ErrorState.
                val error = history.error
                // Only one footer shows. Loading wins over an error, and the empty message appears
                // only when neither applies.
                when {
                    history.loading -> item { LoadingState() }
                    error != null -> item { ErrorState(error, { vm.history.retry() }) }
                    history.isEmpty -> item { EmptyState(title = "Операций пока нет") }
                }
            }
        }
    }
}

@Composable
private fun TariffCard(t: TariffOut, onClick: () -> Unit) {
    SbCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(t.name, style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
                    if (t.isPopular) Pill("Популярный", active = true, compact = true)
                }
                Text("${t.tokens} токенов", color = Sb.colors.text)
                // The counts line shows only when both values are present; one missing hides the
                // whole line.
                if (t.generations != null && t.tracks != null) {
                    Text(
                        "${t.generations} генераций · ${t.tracks} треков",
                        color = Sb.colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Column(horizontalAlignment = Alignment.End) {
                // toInt truncates the price, so 299.9 shows as "299 ₽".
                Text("${t.price.toInt()} ₽", style = MaterialTheme.typography.titleMedium, color = Sb.colors.text)
                t.oldPrice?.let {
                    Text(
                        "${it.toInt()} ₽",
                        color = Sb.colors.textFaint,
                        style = MaterialTheme.typography.bodySmall,
                        textDecoration = TextDecoration.LineThrough,
                    )
                }
                // The discount shows only when the server sends a percent, independent of whether
                // an old price exists.
                t.discountPercent?.let { Text("−$it%", color = success, style = MaterialTheme.typography.labelSmall) }
            }
        }
    }
}

@Composable
private fun TransactionRow(t: TransactionOut) {
    SbCard(Modifier.fillMaxWidth(), padding = PaddingValues(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(t.description, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium)
                Text(formatDate(t.createdAt), color = Sb.colors.textFaint, style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                // Only a positive amount gets a plus sign and the success color: 50 gives "+50",
                // −30 gives "-30", and 0 shows as "0" in the normal text color.
                Text(
                    if (t.amount > 0) "+${t.amount}" else "${t.amount}",
                    color = if (t.amount > 0) success else Sb.colors.text,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text("баланс ${t.balanceAfter}", color = Sb.colors.textMuted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
