package app.plugin

/**
 * Holds the one listener that hears when the room is joined.
 */
interface PluginsRoomJoinListenerStore {
    fun setListener(listener: PluginsRoomJoinedListener)
    fun clearListener()

}
