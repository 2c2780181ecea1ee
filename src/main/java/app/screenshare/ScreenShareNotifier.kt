/*
 * Posts an ongoing, low-importance notification for screen sharing and returns its ID with the
 * notification object. showNotification first registers the channel, then builds the notification
 * and posts it under one fixed ID. Because the ID is fixed, repeated calls replace the same entry
 * rather than stacking new ones.
 */
package app.screenshare

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import dyte.core.NotificationIcon

object ScreenShareNotifier {
    private const val NOTIFICATION_ID = 1337
    private const val CHANNEL_ID = "screen_share"

    private fun buildNotification(context: Context): Notification {
        return NotificationCompat.Builder(context, CHANNEL_ID).apply {
            // Priority 1 is PRIORITY_HIGH, but on API 26+ the channel's low importance governs
            // instead.
            setPriority(1)
            setCategory("service")
            setOngoing(true)
            setSmallIcon(NotificationIcon.resource)
            setContentTitle("Screen Share")
            setContentText("Recording")
            setOnlyAlertOnce(true)
        }.build()
    }

    private fun createChannel(context: Context) {
        // Channels exist only from API 26; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Confera", NotificationManager.IMPORTANCE_LOW
            ).apply {
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
        }
    }

    fun showNotification(context: Context): Pair<Int, Notification> {
        // The channel must exist before posting on API 26+; re-registering the same channel ID
        // does not duplicate it.
        createChannel(context)
        val notification = buildNotification(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
        return Pair(NOTIFICATION_ID, notification)
    }
}
