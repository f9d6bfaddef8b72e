/*
 * Settings row that opens the privacy policy page. It passes a relative page path to app.siteUrl
 * and hands the result to app.nav.openUrl.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Description
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.profile.MenuRow

internal class PrivacyPolicyItem internal constructor(private val app: AppDeps) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Keyed on app so the same click lambda survives recomposition. A new AppDeps yields a
        // lambda that uses its nav and siteUrl.
        val icon = Icons.Rounded.Description
        val onClick: () -> Unit = remember(app) {
            {
                app.nav.openUrl(app.siteUrl("page/politika-konfidencialnosti/"))
            }
        }
        // With no subtitle and no tint argument, the row uses MenuRow's defaults for both.
        MenuRow(icon, "Политика конфиденциальности", null, onClick = onClick)
    }
}
