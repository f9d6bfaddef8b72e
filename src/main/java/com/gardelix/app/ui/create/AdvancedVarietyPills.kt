package com.gardelix.app.ui.create

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.gardelix.app.ui.components.Pill

/** Row content with one pill per variety level; the selected pill matches the form's variety index. */
@OptIn(ExperimentalLayoutApi::class)
internal fun advancedVarietyPills(
    vm: CreateViewModel,
    formState: State<CreateForm>,
): @Composable FlowRowScope.() -> Unit = {
    val labels = listOf("Строго", "Обычно", "Больше", "Смело", "Макс.")
    labels.forEachIndexed { i, s -> Pill(s, active = formState.value.variety == i) { vm.edit { copy(variety = i) } } }
}
