/*
 * Builds the video device list from the system camera service, one VideoDevice per camera id,
 * keeping each id as the system lists it.
 */
package app.camera

import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import app.media.CameraType
import app.media.VideoDevice

/**
 * Lists the device's cameras; any camera not facing the user counts as rear.
 */
class DyteCameraManager(private val application: Application) {
    fun getVideoDevices(): List<VideoDevice> {
        // If the service is missing or is not a CameraManager, the result is an empty list rather
        // than an error.
        val cameraManager = application.getSystemService(Context.CAMERA_SERVICE) as? CameraManager ?: return emptyList()
        return cameraManager.cameraIdList.map { id ->
            val facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            // A null LENS_FACING also maps to REAR, as does an external camera.
            VideoDevice(id, if (facing == CameraCharacteristics.LENS_FACING_FRONT) CameraType.FRONT else CameraType.REAR)
        }
    }
}
