package com.gardelix.app.ui.messages

import kotlinx.serialization.json.JsonObject

/** برقرار کردن ارسال رویدادهای سوکت به رسیور ViewModel. */
internal fun ChatViewModel.eventHandler(): (JsonObject) -> Unit = ::onEvent
