// Stand-in of androidx.core's NotificationCompat (served only as an AAR, whose own dependencies Maven puts on no class path): the Builder members this project calls.
package androidx.core.app

import android.app.Notification
import android.content.Context

class NotificationCompat {
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setPriority(priority: Int): Builder = apply { @Suppress("DEPRECATION") builder.setPriority(priority) }
        fun setCategory(category: String): Builder = apply { builder.setCategory(category) }
        fun setOngoing(ongoing: Boolean): Builder = apply { builder.setOngoing(ongoing) }
        fun setSmallIcon(icon: Int): Builder = apply { builder.setSmallIcon(icon) }
        fun setContentTitle(title: CharSequence?): Builder = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?): Builder = apply { builder.setContentText(text) }
        fun setOnlyAlertOnce(onlyAlertOnce: Boolean): Builder = apply { builder.setOnlyAlertOnce(onlyAlertOnce) }
        fun build(): Notification = builder.build()
    }
}
