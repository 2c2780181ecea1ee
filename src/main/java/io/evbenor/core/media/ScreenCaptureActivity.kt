/*
 * Gets the user's consent for screen capture. On creation the activity opens the system consent
 * dialog. If the user approves, it hands the returned intent to ScreenCaptureService; if not, it
 * reports null through the static result callback. Callers register callbacks in the companion
 * before launching, and destroying the activity clears them.
 */
package io.evbenor.core.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import app.controllers.SelfController

class ScreenCaptureActivity : Activity() {

    companion object {
        /**
         * This is static, so it outlives any single activity instance. It is called only on
         * refusal, because an approved result goes through the service instead.
         */
        private var resultCallback : ((result : Intent?) -> Unit)? = null
        private var selfController : SelfController? = null

        fun setResultCallback(callback : ((result : Intent?) -> Unit)?) {
            resultCallback = callback
        }

        fun setSelfController(controller : SelfController?) {
            selfController = controller
        }
    }

    private val projectionManager : MediaProjectionManager by lazy {
        getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // 100 matches the request code passed in onCreate, and any other code falls through to the
        // default handling.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                startForegroundService(ScreenCaptureService.createStartIntent(
                    this,
                    Activity.RESULT_OK,
                    requireNotNull(intent)
                ))
            } else {
                resultCallback?.invoke(null)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
        // This runs on every path, so the activity lives only as long as the consent dialog.
        finish()
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        startActivityForResult(projectionManager.createScreenCaptureIntent(), 100)
    }

    override fun onDestroy() {
        resultCallback = null
        selfController = null
        super.onDestroy()
    }
}
