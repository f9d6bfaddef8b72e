/*
 * Adapts VoiceRecorder for the record button: a failed start becomes an exception, and only the
 * file is kept from finish's result.
 */
package com.gardelix.app.ui.components

import android.content.Context
import com.gardelix.app.ui.messages.VoiceRecorder
import java.io.File

/**
 * Запись с микрофона в файл .m4a для [RecordButton], поверх [VoiceRecorder].
 * start бросает исключение, если микрофон не включился.
 */
class AudioRecorder(context: Context) {
    private val recorder = VoiceRecorder(context)

    fun start() {
        // check throws IllegalStateException with this message when start returns false.
        check(recorder.start()) { "Микрофон недоступен" }
    }

    /** Готовый файл или null, если ничего не записалось. */
    fun stop(): File? = recorder.finish()?.first
}
