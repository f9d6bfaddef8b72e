package com.gardelix.app.ui.messages

import com.gardelix.app.data.api.ClearIn

/** Удаляет все сообщения диалога; [forAll] — для обоих участников. */
internal suspend fun ChatViewModel.clearDialogMessages(forAll: Boolean) {
    // The forAll flag travels in the ClearIn body, applied to the whole dialog.
    api.clearDialog(dialogId, ClearIn(forAll))
}
