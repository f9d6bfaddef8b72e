/*
 * Form edit that returns a copy of the form with its track replaced.
 */
package com.gardelix.app.ui.create

import com.gardelix.app.data.api.LibraryTrackOut

internal class PickSourceEdit(
    private val track: LibraryTrackOut,
) : Function1<CreateForm, CreateForm> {
    override fun invoke(form: CreateForm): CreateForm = form.copy(track = track)
}
