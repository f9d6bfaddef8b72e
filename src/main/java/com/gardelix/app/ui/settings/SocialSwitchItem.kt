/*
 * Renders a settings row whose switch shows the profile's social-posting flag and, when toggled,
 * saves just that flag through the view model and passes the save result to toast.
 */
package com.gardelix.app.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.gardelix.app.data.api.ProfileSettingsIn
import com.gardelix.app.data.api.ProfileSettingsOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.create.SwitchRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SocialSwitchItem(private val profile: ProfileSettingsOut, private val scope: CoroutineScope, private val app: AppDeps, private val vm: SettingsViewModel) {
    @Composable
    fun LazyItemScope.Content() {
        // Only allowSocialPosts is set in the request, and the save runs as a coroutine launched
        // in the passed scope.
        SwitchRow("Публиковать мои треки в соцсетях Tunehaven", profile.allowSocialPosts, { v -> scope.launch { toast(app, vm.save(ProfileSettingsIn(allowSocialPosts = v))) } })
    }
}
