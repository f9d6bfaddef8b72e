package com.gardelix.app.ui.messages

import kotlinx.coroutines.delay

/** تلاش مجدد اتصال پس از فاصلهٔ پنج ثانیه؛ در صورت صفر بودن شناسهٔ گفتگو یا وجود سوکت زنده متوقف می‌شود. */
internal suspend fun ChatViewModel.reconnectAfterDelay() {
    delay(5_000)
    // Re-checked after the wait: zero dialogId or an existing socket skips reconnecting.
    if (dialogId == 0 || socket != null) return
    reloadLatest()
    connect()
}
