/*
 * Single callback for when the room has been joined; no room details are passed.
 */
package app.plugin

interface PluginsRoomJoinedListener {
    fun onRoomJoined()
}
