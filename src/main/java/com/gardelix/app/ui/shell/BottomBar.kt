/*
 * Draws the bottom navigation bar for the five tab routes. Labels and icons come from TAB_ITEMS,
 * indexed by each route in Routes.tabs. The tab to highlight is worked out from the current route
 * string, and a tap goes to app.nav.tab. Each label shrinks itself until it fits its slot on one
 * line.
 */
package com.gardelix.app.ui.shell

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import com.gardelix.app.ui.LocalApp
import com.gardelix.app.ui.Routes
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/** Подписи и иконки табов [Routes.tabs]. */
private val TAB_ITEMS: Map<String, Pair<String, ImageVector>> = mapOf(
    Routes.HOME to ("Главная" to Icons.Rounded.Home),
    Routes.SEARCH to ("Поиск" to Icons.Rounded.Search),
    Routes.CREATE to ("Создать" to Icons.Rounded.AddCircle),
    Routes.LIBRARY to ("Медиатека" to Icons.Rounded.LibraryMusic),
    Routes.PROFILE to ("Профиль" to Icons.Rounded.Person),
)

/**
 * Нижняя навигация по пяти табам. [current] — маршрут текущего экрана; вложенный маршрут
 * таба («create/{mode}») подсвечивает свой таб, прочие экраны — ни одного.
 */
@Composable
fun BottomBar(current: String?) {
    val app = LocalApp.current
    // Exact match, or a tab followed by "/". So "create/voice" selects the create tab, while a
    // route that only shares a prefix without the slash, an unrelated route or null selects none.
    val selected = Routes.tabs.firstOrNull { current == it || current?.startsWith("$it/") == true }
    NavigationBar(containerColor = Sb.colors.surface) {
        // TAB_ITEMS.getValue throws for a route with no entry, so every route in Routes.tabs must
        // have a label and icon in the map.
        Routes.tabs.forEach { route ->
            val (label, icon) = TAB_ITEMS.getValue(route)
            NavigationBarItem(
                selected = route == selected,
                onClick = { app.nav.tab(route) },
                icon = { Icon(icon, label) },
                label = {
                    // One line each: a label too wide for its slot (a narrow screen) is set smaller
                    // until it fits, not broken mid-word.
                    val full = MaterialTheme.typography.labelMedium.fontSize
                    var size by remember { mutableStateOf(full) }
                    Text(label, fontSize = size, maxLines = 1, softWrap = false, onTextLayout = { if (it.didOverflowWidth) size *= 0.9f })
                },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = accent,
                    selectedTextColor = accent,
                    indicatorColor = Sb.colors.accentSoft,
                    unselectedIconColor = Sb.colors.textFaint,
                    unselectedTextColor = Sb.colors.textFaint,
                ),
            )
        }
    }
}
