/*
 * Forwards the room-join socket event to a single registered callback, after the interface's
 * default handling runs. setListener replaces any earlier callback, and after clearListener joins
 * reach nobody.
 */
package app.plugin

import ra.JoinRoomModel
import events.RoomEventListener

class PluginsListener : PluginsRoomJoinListenerStore, RoomEventListener {
    private var listener: PluginsRoomJoinedListener? = null

    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {
        super<RoomEventListener>.onWebSocketJoinRoom(webSocketJoinRoomModel)
        listener?.onRoomJoined()
    }

    override fun clearListener() {
        listener = null
    }

    override fun setListener(listener: PluginsRoomJoinedListener) {
        this.listener = listener
    }
}
