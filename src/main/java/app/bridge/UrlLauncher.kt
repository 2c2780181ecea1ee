/*
 * Opens a web address in another app by starting a browsable view intent from the given context
 * and reporting whether the start went through; the lifecycle hooks do nothing.
 */
package app.bridge

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class UrlLauncher {
    fun openUrl(context: Any?, url: String): Boolean {
        var launched: Boolean = false
        // Only ActivityNotFoundException is turned into false; a context that is not a Context
        // throws ClassCastException to the caller.
        try {
            // Bare addresses get an http:// scheme so a browser can handle them
            val finalUrl =
                if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$url"
            val uri = Uri.parse(finalUrl)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // Needed to start an activity from a context that is not an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            (context as Context).startActivity(intent)
            launched = true
        } catch (_: ActivityNotFoundException) {
            launched = false
        }
        return launched
    }

    fun onResume() {
    }

    fun onPause() {}
}
