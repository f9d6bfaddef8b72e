/*
 * Builds a file name from the title and the URL's extension, then queues the download with the
 * system DownloadManager. Its notification stays visible after the download completes.
 */
package com.gardelix.app.ui.music

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

/**
 * Hands the file to the system DownloadManager; it lands in Downloads under [title], with the
 * extension the URL has (mp3 when it has none).
 */
fun download(context: Context, url: String, title: String) {
    val uri = Uri.parse(url)
    // For .../song.ogg?x=1 the last segment is song.ogg, so ext is ogg. For .../stream there is no
    // dot, so ext falls back to mp3.
    val ext = uri.lastPathSegment?.substringAfterLast('.', "")?.ifEmpty { null } ?: "mp3"
    // Characters a file name cannot hold become "_".
    val name = title.replace(Regex("[\\\\/:*?\"<>|]"), "_")
    val request = DownloadManager.Request(uri)
        .setTitle(title)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "$name.$ext")
    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}
