/*
 * Holds the wallet screen's state: a tariff list loaded at creation, a paged transaction history
 * and the invoice id of a payment in progress. `pay` starts a payment and stores the invoice id.
 * `checkPending` reads that id and polls its status. On success it updates the balance, reloads
 * tariffs and refreshes history. On failure or cancellation it clears the id. `checkPending` does
 * nothing until `pay` has succeeded.
 */
package com.gardelix.app.ui.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.PayIn
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.data.api.TariffsOut
import com.gardelix.app.data.api.apiCall
import com.gardelix.app.data.auth.AuthRepository
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.Pager
import com.gardelix.app.ui.common.load

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class WalletViewModel @Inject constructor(
    private val api: GardelixApi,
    private val auth: AuthRepository,
) : ViewModel() {

    private val _tariffs = MutableStateFlow<Load<TariffsOut>>(Load.Loading)
    val tariffs: StateFlow<Load<TariffsOut>> = _tariffs

    /**
     * The page argument goes straight to the transactions call, and each response is reduced to
     * its items plus the hasNext flag.
     */
    val history = Pager(viewModelScope) {
        with(api.transactions(it)) { items to hasNext }
    }

    /**
     * Null means no payment is awaited. It is public and mutable, so code outside this class can
     * also set or clear it.
     */
    var pendingInvoice: String? = null

    init { load() }

    fun load(): Job = viewModelScope.load(_tariffs, true) { api.tariffs() }

    /** Starts a payment and returns the url to open; the invoice is kept for [checkPending]. */
    suspend fun pay(tariffId: Int?, subscribe: Boolean): Result<String> = runCatching {
        // runCatching turns any throw into a failed Result, and in that case `pendingInvoice`
        // keeps its previous value.
        val out = apiCall { api.startPayment(PayIn(tariffId, subscribe)) }
        pendingInvoice = out.invoiceId
        out.url
    }

    /** Poll the invoice status; returns a message once the payment is settled, else null. */
    suspend fun checkPending(): String? {
        val inv = pendingInvoice ?: return null
        return try {
            // An ApiException leaves the invoice set and returns null, so an error is treated the
            // same as "still pending".
            val s = apiCall { api.paymentStatus(inv) }
            // Any status not listed returns null and keeps the invoice, so the caller can poll
            // again.
            when (s.status) {
                "success", "paid" -> {
                    // The invoice is cleared first, so a settled payment produces its message only
                    // once.
                    pendingInvoice = null
                    auth.updateBalance(s.balance)
                    load()
                    history.refresh()
                    "Оплата прошла: +${s.tokens} токенов"
                }
                "failed", "cancelled" -> { pendingInvoice = null; "Оплата не прошла" }
                else -> null
            }
        } catch (_: ApiException) { null }
    }
}
