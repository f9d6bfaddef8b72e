/*
 * Loads the profile statistics for a given period as raw JSON into one state flow that starts as
 * Loading.
 */
package com.gardelix.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.gardelix.app.data.api.GardelixApi
import com.gardelix.app.ui.common.Load
import com.gardelix.app.ui.common.load
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.JsonObject
import javax.inject.Inject

@HiltViewModel
class StatisticsViewModel @Inject constructor(
    private val api: GardelixApi,
) : ViewModel() {

    private val _stats = MutableStateFlow<Load<JsonObject>>(Load.Loading)
    val stats: StateFlow<Load<JsonObject>> = _stats

    /**
     * Every period writes into the same flow, and the returned Job lets the caller wait for or
     * cancel this fetch.
     */
    fun load(period: String): Job = viewModelScope.load(_stats) { api.statistics(period) }
}
