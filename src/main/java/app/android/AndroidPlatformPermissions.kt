/*
 * Maps meeting devices to Android permission names and asks the Activity for them. Rather than
 * waiting on a result callback, it then polls the granted state once a second and reports through
 * the granted or denied callback. On API 30 and above, storage is checked through
 * Environment.isExternalStorageManager instead of a runtime permission check, and requesting it
 * also opens the system all-files-access settings screen. requestPermissionFor only checks the
 * current state and requests nothing.
 */
package app.android

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import app.controllers.MeetingDevice
import app.controllers.Permission
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AndroidPlatformPermissions(private val activity: Activity) : PermissionRequester {
    /**
     * The when is used as a value and has no else branch, so it must cover every MeetingDevice
     * type; any new type needs a case here.
     */
    private fun getPermissionName(permission: Permission): String {
        return when (permission.type) {
            MeetingDevice.CAMERA -> Manifest.permission.CAMERA
            MeetingDevice.MICROPHONE -> Manifest.permission.RECORD_AUDIO
            MeetingDevice.STORAGE -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            } else {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            }

            MeetingDevice.BLUETOOTH -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Manifest.permission.BLUETOOTH_CONNECT
            } else {
                Manifest.permission.BLUETOOTH
            }
        }
    }

    override fun hasPermissions(): Boolean {
        // Returns true only on API 31 (S) and above. It looks at the OS level, not at any granted
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    private fun hasPermission(context: Context, permission: Permission): Boolean {
        // On API 30 and above, storage access means the all-files-access state, which is read from
        // Environment rather than through checkSelfPermission.
        if (permission.type == MeetingDevice.STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager()
        }
        val permissionName = getPermissionName(permission)
        return ContextCompat.checkSelfPermission(context, permissionName) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * Despite its name, this only checks whether the permission is held right now; the polling
     * timer calls it on every tick.
     */
    override fun requestPermissionFor(permission: Permission): Boolean {
        val result = hasPermission(activity, permission)
        return result
    }

    override fun requestPermissions(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ): Boolean {
        // Request code 111 is passed, but this class reads no result for it; the outcome is found
        // by polling instead.
        activity.requestPermissions(permissions.map(::getPermissionName).toTypedArray(), 111)
        // The runtime dialog can't grant all-files access, so the settings screen for this package
        // is opened as well when storage is asked for and not yet held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            permissions.any { it.type == MeetingDevice.STORAGE } && !Environment.isExternalStorageManager()
        ) {
            activity.startActivity(
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
            )
        }

        // CountDownTimer posts its ticks to a Looper thread, so polling is started on the main
        // dispatcher. The method returns true at once, and the real answer arrives later through a
        // callback.
        GlobalScope.launch(Dispatchers.Main) {
            startPermissionPolling(permissions, onPermissionsGranted, onPermissionsDenied)
        }
        return true
    }

    override fun requestMicrophonePermission(onPermissionsGranted: () -> Unit, onPermissionsDenied: () -> Unit) =
        requestPermissions(listOf(Permission(MeetingDevice.MICROPHONE, false)), onPermissionsGranted, onPermissionsDenied)

    override fun requestCameraPermission(onPermissionsGranted: () -> Unit, onPermissionsDenied: () -> Unit) =
        requestPermissions(listOf(Permission(MeetingDevice.CAMERA, false)), onPermissionsGranted, onPermissionsDenied)

    // Checks every second, for up to 30 seconds, whether all permissions have been granted
    @SuppressLint("NewApi")
    private fun startPermissionPolling(
        permissions: List<Permission>,
        onPermissionsGranted: () -> Unit,
        onPermissionsDenied: () -> Unit
    ) {
        // When every permission is held on a tick, onPermissionsGranted runs and cancel stops the
        // timer, so onFinish never fires; that way only one of the two callbacks runs per request.
        object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Every permission is rechecked on each tick, and a single denied entry keeps
                // polling going.
                val (acceptedPermissions, deniedPermissions) = permissions.partition {
                    requestPermissionFor(it)
                }

                val allPermissionsAccepted = deniedPermissions.isEmpty()
                if (allPermissionsAccepted) {
                    onPermissionsGranted()
                    cancel()
                }
            }

            override fun onFinish() {
                val (acceptedPermissions, deniedPermissions) = permissions.partition {
                    requestPermissionFor(it)
                }

                // Denial is reported only here, after the full period has passed without every
                // permission being held; a grant that arrives exactly at the end still counts as
                // granted.
                if (deniedPermissions.isEmpty()) {
                    onPermissionsGranted()
                } else {
                    onPermissionsDenied()
                }
            }
        }.start()
    }
}
