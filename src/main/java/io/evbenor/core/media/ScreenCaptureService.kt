/*
 * Runs as a foreground service that receives the screen-capture consent intent started by
 * ScreenCaptureActivity. It forwards that intent to a listener registered in the companion.
 */
package io.evbenor.core.media

import android.app.Service
import android.content.Context
import android.content.Intent
import app.screenshare.ScreenShareNotifier

class ScreenCaptureService : Service() {

    companion object {
        private var resultListener: ((Intent) -> Unit)? = null

        fun setResultListener(listener: ((Intent) -> Unit)?) {
            resultListener = listener
        }

        /**
         * Packs the consent result under the extras that onStartCommand reads back, though only
         * DATA is read there.
         */
        fun createStartIntent(context: Context, resultCode: Int, data: Intent): Intent {
            return Intent(context, ScreenCaptureService::class.java).apply {
                putExtra("ACTION", "START")
                putExtra("RESULT_CODE", resultCode)
                putExtra("DATA", data)
            }
        }
    }

    override fun onBind(intent: Intent?): Nothing? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notificationData = ScreenShareNotifier.showNotification(this)
        // Promotes the service to foreground using the notifier's id and notification before the
        // consent data is forwarded.
        startForeground(notificationData.first, notificationData.second)
        val data = intent?.getParcelableExtra<Intent>("DATA")
        if (data != null) {
            resultListener?.invoke(data)
        }
        // The system does not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        resultListener = null
    }
}
