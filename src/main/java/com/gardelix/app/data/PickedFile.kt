/*
 * Describes a content or file URI as a PickedFile ready for upload. describe queries the content
 * resolver for the display name and size. It then fills any gap from the URI itself and resolves a
 * MIME type.
 */
package com.gardelix.app.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

/** A file the user picked or recorded, to be sent as a multipart part. */
data class PickedFile(
    val uri: Uri,
    val name: String,
    val mime: String,
    val size: Long,
)

/**
 * Name, type and size of [uri] as the content resolver reports them. A plain file URI (a
 * recording) has no such columns, so its name comes from the path and its size from the file;
 * a type nobody knows falls back to the extension, then to application/octet-stream.
 */
fun describe(context: Context, uri: Uri): PickedFile {
    var name: String? = null
    var size = -1L
    /**
     * runCatching swallows any query failure, leaving name null and size -1 so the fallbacks below
     * apply.
     */
    runCatching {
        context.contentResolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                c.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = c.getString(it) }
                // A null SIZE value is skipped, keeping -1 as the sign that the size is still
                // unknown.
                c.getColumnIndex(OpenableColumns.SIZE).takeIf { it >= 0 && !c.isNull(it) }?.let { size = c.getLong(it) }
            }
        }
    }
    val fileName = name ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"
    /**
     * Only file: URIs are measured on disk; any other URI whose size stayed unknown reports 0, and
     * so does a missing file.
     */
    if (size < 0) size = uri.path?.takeIf { uri.scheme == "file" }?.let { java.io.File(it).length() } ?: 0
    val mime = context.contentResolver.getType(uri)
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substringAfterLast('.', "").lowercase())
        ?: "application/octet-stream"
    return PickedFile(uri, fileName, mime, size)
}
