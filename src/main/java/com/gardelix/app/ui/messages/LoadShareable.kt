package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ShareItemOut

/** Fetches shareable items of type [kind] within [scope], matching [q]. */
suspend fun loadShareable(
    model: ChatViewModel,
    kind: String,
    scope: String,
    q: String?,
): List<ShareItemOut> =
    model.api.shareable(kind, scope, q.orEmpty())
