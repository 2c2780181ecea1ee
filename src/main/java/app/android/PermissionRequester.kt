/*
 * Declares permission checks and requests that take grant and deny callbacks; the microphone and
 * camera requests return false by default and call neither callback unless an implementer
 * overrides them.
 */
package app.android

import app.controllers.Permission

interface PermissionRequester {
      fun hasPermissions(): Boolean
      fun requestPermissions(
        permissions: List<Permission>,
          onPermissionsGranted: () -> Unit,
          onPermissionsDenied: () -> Unit
      ): Boolean

      fun requestPermissionFor(permission: Permission): Boolean

      fun requestMicrophonePermission(
          onPermissionsGranted: () -> Unit,
          onPermissionsDenied: () -> Unit
      ): Boolean {
              return false
      }

      fun requestCameraPermission(
          onPermissionsGranted: () -> Unit,
          onPermissionsDenied: () -> Unit
      ): Boolean {
              return false
      }
  }
