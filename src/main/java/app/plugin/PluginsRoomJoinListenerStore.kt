package app.plugin

/**
 * Holds the one listener that hears when the room is joined.
 */
interface PluginsRoomJoinListenerStore {
    fun setListener(listener: PluginsRoomJoinedListener)
    fun clearListener()

    fun register(listener: PluginsRoomJoinedListener) = setListener(listener)
    fun clear() = clearListener()
}
