/*
 * Builds OkHttp multipart pieces for uploads: filePart turns a PickedFile into a file part, and
 * formFields turns key-value pairs into text/plain bodies.
 */
package com.gardelix.app.data

import android.content.Context
import java.io.FileNotFoundException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The file as the multipart part [field]. The content is read here, so callers run it off the
 * main thread, and a file that can't be read throws now rather than during the upload.
 */
fun filePart(context: Context, field: String, file: PickedFile): MultipartBody.Part {
    // The whole file is held in memory as one byte array; a null stream from the resolver becomes
    // a FileNotFoundException naming the URI.
    val bytes = context.contentResolver.openInputStream(file.uri)?.use { it.readBytes() }
        ?: throw FileNotFoundException(file.uri.toString())
    // A mime string OkHttp can't parse gives a body with no content type rather than an error.
    return MultipartBody.Part.createFormData(field, file.name, bytes.toRequestBody(file.mime.toMediaTypeOrNull()))
}

/** Text form fields; a null value leaves its field out of the request. */
fun formFields(vararg pairs: Pair<String, Any?>): Map<String, RequestBody> =
    pairs.mapNotNull { (key, value) ->
        value?.let { key to it.toString().toRequestBody("text/plain".toMediaType()) }
    }.toMap()
