/*
 * Records microphone audio to an AAC file in the cache directory and builds a waveform from it.
 * start opens the recorder, repeated tick calls append amplitude levels and update the elapsed
 * time, and finish or cancel ends the session. finish downsamples the levels into 50 bars scaled
 * so the loudest bar is 31.
 */
package com.gardelix.app.ui.messages

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import java.io.File

/**
 * MediaRecorder wrapper producing an AAC .m4a.
 * Keeps rolling amplitude samples for the waveform.
 */
class VoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var started = 0L
    val levels = mutableStateListOf<Int>()
    val elapsed = mutableLongStateOf(0L)

    /**
     * Any failure during setup releases the recorder and returns false.
     */
    fun start(): Boolean = runCatching {
        val f = File(context.cacheDir, "voice-${System.currentTimeMillis()}.m4a")
        file = f
        // Android 12 (API 31) added the Context constructor, and older versions use the deprecated
        // no-argument one.
        recorder = (if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setAudioEncodingBitRate(64000)
            setAudioSamplingRate(44100)
            setOutputFile(f.absolutePath)
            prepare()
            start()
        }
        started = System.currentTimeMillis()
        true
    }.getOrElse { release(); false }

    /** Samples the amplitude and updates the elapsed time. */
    fun tick() {
        val amp = runCatching { recorder?.maxAmplitude ?: 0 }.getOrDefault(0)
        // The square root lifts quiet sounds: amplitude 8192 gives 0.25, its root is 0.5, and 0.5
        // times 31 truncates to 15.
        levels += (amp.toDouble() / 32767.0).let { Math.sqrt(it) * 31 }.toInt().coerceIn(0, 31)
        elapsed.longValue = System.currentTimeMillis() - started
    }

    /** Stops and returns (file, duration seconds, 50-bar 0..31 waveform), or null. */
    fun finish(): Triple<File, Double, List<Int>>? {
        val seconds = (System.currentTimeMillis() - started) / 1000.0
        runCatching { recorder?.stop() }.onFailure {
            release(); file?.delete(); return null
        }
        release()
        val f = file ?: return null
        // Downsample levels to 50 bars.
        val src = levels.toList()
        val bins = 50
        // Each bar is the maximum of its slice. With 120 samples the slices hold two or three
        // samples, while with 20 samples each sample repeats across two or three bars.
        val raw = if (src.isEmpty()) emptyList() else List(bins) { i ->
            val binStart = src.size * i / bins
            val binEnd = maxOf(binStart + 1, src.size * (i + 1) / bins)
            src.subList(binStart, minOf(binEnd, src.size)).maxOrNull() ?: 0
        }
        // The peak is at least 1, so an all-zero waveform avoids dividing by zero.
        val peak = (raw.maxOrNull() ?: 0).coerceAtLeast(1)
        val wave = raw.map { it * 31 / peak }
        return Triple(f, seconds, wave)
    }

    /** Discards the recording. */
    fun cancel() {
        runCatching { recorder?.stop() }
        release()
        file?.delete()
    }

    private fun release() {
        runCatching { recorder?.release() }
        recorder = null
    }
}
