/*
 * Queues a file download with Android's DownloadManager into the public Downloads directory.
 * downloadFile takes the caller's name, else the URL's last segment, else a timestamp; each helper
 * returns null to defer to the next.
 */
package chat.download

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileDownloader {
    companion object {
        private fun generateDefaultFileName(): String {
            return "chat_file_${
                SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(Date())
            }"
        }

        private fun extractFileName(fileName: String): String? {
            // Keeps only the text after the last slash, so "a/b.pdf" becomes "b.pdf"; a name
            // without a slash is returned unchanged.
            return if (fileName.isBlank()) null else fileName.substringAfterLast('/')
        }

        private fun extractFileNameFromUrl(url: String): String? {
            val fileName = url.substringAfterLast('/')
            // Drops the query string, so ".../doc.pdf?x=1" yields "doc.pdf".
            return fileName.substringBefore('?').ifBlank { null }
        }

        fun downloadFile(context: Context, url: String, fileName: String) {
            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Prefer the given name, then the last URL path segment, then a timestamped name
            val fileName = extractFileName(fileName)
                ?: extractFileNameFromUrl(url)
                ?: generateDefaultFileName()

            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            // Enqueue returns at once with a download ID, which is not kept.
            downloadManager.enqueue(request)
        }
    }
}
