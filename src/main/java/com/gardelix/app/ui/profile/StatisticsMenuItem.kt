/*
 * Adds a lazy-list menu row with a bar-chart icon and a statistics caption; clicking it navigates
 * to the statistics screen.
 */
package com.gardelix.app.ui.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BarChart
import androidx.compose.runtime.Composable

import com.gardelix.app.ui.AppDeps

@Composable
fun LazyItemScope.StatisticsMenuItem(app: AppDeps) {
    MenuRow(Icons.Rounded.BarChart, "Статистика", "Прослушивания, лайки, фанаты и достижения", onClick = { app.nav.statistics() })
}
