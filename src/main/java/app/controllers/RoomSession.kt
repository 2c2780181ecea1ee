/*
 * Contract a room controller implements: connect, reset, and a suspending join with optional
 * callbacks. Both permission checks default to true.
 */
package app.controllers

import dyte.core.MeetingError

interface RoomSession {
	suspend fun hasPermission(): Boolean = true
	fun connect()
	fun reset()
	suspend fun joinRoom(
        onSuccess: (() -> Unit)? = null,
        onError: ((MeetingError) -> Unit)? = null
    )
	suspend fun hasPermissionFor(key: String): Boolean = true
}
