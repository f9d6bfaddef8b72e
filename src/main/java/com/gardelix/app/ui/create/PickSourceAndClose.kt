/*
 * Click action that puts the given library track into the form through the view model, then sets
 * the picking state to false.
 */
package com.gardelix.app.ui.create

import androidx.compose.runtime.MutableState
import com.gardelix.app.data.api.LibraryTrackOut

internal class PickSourceAndClose(
    private val vm: CreateViewModel,
    private val track: LibraryTrackOut,
    private val picking: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        vm.edit(PickSourceEdit(track))
        picking.value = false
    }
}
