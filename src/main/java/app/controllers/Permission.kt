/*
 * Pairs a meeting device with its mutable granted flag.
 */
package app.controllers

data class Permission(
	val type: MeetingDevice,
	var isGranted: Boolean
)
