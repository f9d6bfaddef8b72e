/*
 * Sends one queued outgoing message through the view model, as a multipart attachment upload when
 * both file and kind are set, otherwise as a plain send. On success the server copy joins the
 * message list and the pending entry is discarded. On any failure the entry is flagged failed and
 * an error text is emitted.
 */
package com.gardelix.app.ui.messages

import com.gardelix.app.data.formFields
import com.gardelix.app.data.api.ApiException
import com.gardelix.app.data.api.apiCall
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/** Sends a pending message and replaces it with the server's copy; on failure marks it failed. */
suspend fun deliverMessage(pending: PendingMessage, model: ChatViewModel) {
    try {
        val out = if (pending.file != null && pending.kind != null) {
            // Building the attachment part runs on Dispatchers.IO, off the caller's dispatcher.
            val part = withContext(Dispatchers.IO) {
                model.attachmentPart(pending)
            }
            // Duration uses Locale.US so the decimal separator is a dot (4.04 becomes "4.0"); a
            // waveform of 1, 2, 3 becomes "[1,2,3]".
            val fields =
                if (pending.voiceDuration != null) {
                    formFields(
                        "voice" to "true",
                        "duration" to "%.1f".format(Locale.US, pending.voiceDuration),
                        "waveform" to pending.waveform
                            .joinToString(",", "[", "]"),
                    )
                } else {
                    formFields("text" to pending.text)
                }
            apiCall { model.sendAttachment(fields, part) }
        } else {
            apiCall { model.sendMessage(pending, pending.share) }
        }
        // add the server's copy unless a message with the same id is already listed
        model._messages.update { list ->
            if (list.any { it.id == out.id }) list else list + out
        }
        model.discard(pending)
    } catch (e: ApiException) {
        markPendingFailed(model, pending)
        model._errors.tryEmit(e.message)
    } catch (e: Exception) {
        // Catches every non-API exception, including those raised while building the attachment
        // part.
        markPendingFailed(model, pending)
        model._errors.tryEmit("Не удалось прочитать файл")
    }
}

/**
 * Pending entries whose localId matches are flagged; if none matches, the list is unchanged.
 */
private fun markPendingFailed(model: ChatViewModel, pending: PendingMessage) {
    model._pending.update { list ->
        list.map { if (it.localId == pending.localId) it.copy(failed = true) else it }
    }
}
