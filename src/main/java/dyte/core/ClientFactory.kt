/*
 * Builds a new mobile client on each call from an Android provider that wraps the given activity;
 * nothing is cached between calls.
 */
package dyte.core

import android.app.Activity
import app.android.AndroidUtilsProvider
import app.media.VideoScaleType

object ClientFactory {
    private var scaleType: VideoScaleType =
        VideoScaleType.SCALE_ASPECT_FIT

    fun createClient(activity: Activity): DyteMobileClient {
        val androidUtilsProvider = AndroidUtilsProvider(
            activity = activity,
            videoScaleType = scaleType
        )

        return DyteMobileClient(androidUtilsProvider)
    }
}
