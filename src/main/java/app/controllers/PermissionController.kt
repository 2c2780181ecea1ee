/*
 * Asks the platform for access to meeting devices and reports one granted or denied outcome.
 * requestPermissions suspends the caller while startPermissionRequest rebuilds the shared
 * permissions list and submits it. If that submission returns false, the microphone and camera are
 * asked for separately, and completeRequest decides once every requested device has answered.
 */
package app.controllers

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class PermissionController(
	controller: MeetingComponents
) : AbstractPermissionController(controller), MeetingPermissions {
	/**
	 * Lets only the first callback from requestPermissions reach the caller; cleared at
	 * the start of each request.
	 */
	private var requestHandled = false
	/**
	 * Rebuilt on each request, with every entry starting ungranted.
	 */
	private val permissions = arrayListOf<Permission>()

	override fun reset() {
		requestHandled = false
		permissions.clear()
	}

	private fun startPermissionRequest(
		microphone: Boolean,
		camera: Boolean,
		onGranted: () -> Unit,
		onDenied: () -> Unit
	) {
		// Reset here so this request's first callback is delivered even after an earlier request
		// finished.
		requestHandled = false
		val permissionList = arrayListOf<MeetingDevice>()

		if(camera) permissionList.add(MeetingDevice.CAMERA)
		if(microphone) permissionList.add(MeetingDevice.MICROPHONE)
		// Bluetooth joins the list only when hasPermissions reports true, whatever the two flags
		// are.
		if(controllerContainer.platformUtilsProvider.platformPermissionsUtils.hasPermissions()) permissionList.add(MeetingDevice.BLUETOOTH)
		permissions.clear()
		for(permission in permissionList) {
			permissions.add(Permission(permission, false))
		}
		// When this returns false, the code below asks for each device separately.
		val requiresRequest = controllerContainer.platformUtilsProvider.platformPermissionsUtils
			.requestPermissions(permissions,
				onPermissionsGranted = {
					if(requestHandled.not()) {
						onGranted()
						requestHandled = true
					}
				}, onPermissionsDenied = {
					if(requestHandled.not()) {
						onDenied()
						requestHandled = true
					}
				})

		if(requiresRequest.not()) {
			// Null means the device has not answered yet, and completeRequest waits while any
			// requested state is null.
			var microphoneAllowed: Boolean? = null
			var cameraAllowed: Boolean? = null

			// When both are requested, each answer calls completeRequest, and only the call that
			// sees both states set decides.
			if(microphone || camera) {
				if(microphone) {
					controllerContainer.platformUtilsProvider.platformPermissionsUtils
						.requestMicrophonePermission(
							onPermissionsGranted = {
								microphoneAllowed = true
								completeRequest(microphone, camera, microphoneAllowed, cameraAllowed, onGranted, onDenied)
							},
							onPermissionsDenied = {
								microphoneAllowed = false
								completeRequest(microphone, camera, microphoneAllowed, cameraAllowed, onGranted, onDenied)
							}
						)
				}
				if (camera) {
					controllerContainer.platformUtilsProvider.platformPermissionsUtils
						.requestCameraPermission(
							onPermissionsGranted = {
								cameraAllowed = true
								completeRequest(microphone, camera, microphoneAllowed,  cameraAllowed, onGranted, onDenied)
							},
							onPermissionsDenied = {
								cameraAllowed = false
								completeRequest(microphone, camera, microphoneAllowed, cameraAllowed, onGranted, onDenied)
							}
						)
				}
			} else {
				// Nothing requested: both flags are false, so completeRequest reaches onDenied.
				completeRequest(microphone, camera, microphoneAllowed, cameraAllowed, onGranted, onDenied)
			}
		}
	}

	override suspend fun requestPermissions(
		microphone: Boolean,
		camera: Boolean,
		onGranted: () -> Unit,
		onDenied: () -> Unit
	) {
		// The caller stays suspended until one of the wrapped callbacks resumes it.
		suspendCoroutine<Unit> { continuation ->
			startPermissionRequest(
				microphone, camera,
				onGranted = {
					onGranted()
					continuation.resume(Unit)
				},
				onDenied =  {
					onDenied()
					continuation.resume(Unit)
				}
			)
		}
	}

	/**
	 * Builds an ungranted Permission for the device and returns the platform's
	 * requestPermissionFor result.
	 */
	override fun isPermissionGranted(permissionType: MeetingDevice): Boolean =
		controllerContainer.platformUtilsProvider.platformPermissionsUtils.requestPermissionFor(Permission(permissionType, false))

	companion object {
		/**
		 * Waits until every requested device has an answer, then reports granted or denied
		 * */
		private fun completeRequest(
			microphone: Boolean,
			camera: Boolean,
			microphoneState: Boolean?,
			cameraState: Boolean?,
			onGranted: () -> Unit,
			onDenied: () -> Unit
		) {
			if(microphone) {
				if(camera) {
					// Example: the microphone answers true while the camera is still null, so this
					// returns; a later camera true then reaches onGranted.
					if(microphoneState == null || cameraState == null) return
					if(microphoneState && cameraState) {
						onGranted()
						return
					}
				} else {
					if(microphoneState == null) return
					if(microphoneState) {
						onGranted()
						return
					}
				}
			} else if(camera) {
				if(cameraState == null) return
				if(cameraState) {
					onGranted()
					return
				}
			}
			// Reached when a requested device was refused or when neither device was requested.
			onDenied()
		}
	}
}
