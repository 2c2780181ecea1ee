package app.controllers

import core.MeetingException

interface RoomSession {
	/**
	 * By default every permission check passes, unless an implementation overrides it.
	 */
	suspend fun hasPermission(): Boolean = true
	fun connect()
	fun reset()
	suspend fun joinRoom(
        onSuccess: (() -> Unit)? = null,
        onError: ((MeetingException) -> Unit)? = null
    )
	suspend fun hasPermissionFor(key: String): Boolean = true
}
