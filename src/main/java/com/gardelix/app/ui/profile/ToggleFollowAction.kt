/*
 * Toggles following for the profile's user through the view model. A non-null returned string is
 * treated as an error and toasted.
 */
package com.gardelix.app.ui.profile

import com.gardelix.app.data.api.ProfileOut
import com.gardelix.app.ui.AppDeps

class ToggleFollowAction(
    private val vm: UserViewModel,
    private val p: ProfileOut,
    private val app: AppDeps
) {
    suspend operator fun invoke() {
        val err = vm.toggleFollow(p)
        if (err != null) {
            app.toast(err)
        }
    }
}
