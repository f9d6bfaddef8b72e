package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ChatMessageOut
import com.gardelix.app.data.api.LocationIn

/** Sends a location to the current dialog; a non-null liveMinutes makes it a live location. */
class SendLocationCall(private val model: ChatViewModel, private val lat: Double, private val lon: Double, private val liveMinutes: Int?) {
    /**
     * The dialog is read from model when invoked, not when this call was built.
     */
    suspend operator fun invoke(): ChatMessageOut = model.api.sendLocation(model.dialogId, LocationIn(lat, lon, liveMinutes))
}
