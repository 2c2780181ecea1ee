/*
 * Tracks which recorder peers are present in a room-node session and turns changes in that set
 * into recording callbacks: the first recorder in calls onRecordingPeerJoined, and the last
 * tracked recorder out calls onRecordingPeerLeft. Peers come from the join snapshot in
 * onWebSocketJoinRoom and from live PEER_JOINED events. Departures come from PEER_LEFT events. All
 * three paths launch coroutines on the shared scope and change peerIds. setupEvents must register
 * the socket listeners for live updates, while the connection lifecycle overrides only delegate to
 * the base class.
 */
package app.controllers

import app.api.ApiClient
import ra.JoinRoomModel
import events.RoomEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import observability.DyteLogger
import events.SocketEvent
import signaling.WebSocketEvent
import socket.RoomNodeSocketService
import socket.SocketEventListener
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPeerLeftUser

internal class RecordingRoomNodeController(apiClient: ApiClient,
                                  permitted: Boolean,
                                  private val socket: RoomNodeSocketService,
                                  scope: CoroutineScope)

    : RecordingController(apiClient, permitted, scope), RoomEventListener {
    // ids of the recorder peers currently in the room
    private var peerIds: MutableSet<String> = LinkedHashSet()

    /**
     * Only peers flagged as recorders count, and a repeated id is ignored, so the joined callback
     * fires once, on the change from zero to one; for example, recorders A then B fire it for A
     * only.
     */
    private fun addPeer(peer: WebSocketMeetingPeerUser) {
        if (peer.flags.recorder && !peerIds.contains(peer.id)) {
            peerIds.add(peer.id)
            if ((peerIds.size == 1)) {
                onRecordingPeerJoined()
            }
        }
    }

    /**
     * The base handling runs first, then each snapshot peer goes through the same addPeer filter
     * as a live join.
     */
    override fun onWebSocketJoinRoom(data: JoinRoomModel) {
        super.onWebSocketJoinRoom(data)
        scope.launch {
            with(data.peers) { forEach { peer -> addPeer(peer) } }
        }
    }

    override fun onConnected() {
        super.onConnected()
    }

    override fun onDisconnected() {
        super.onDisconnected()
    }

    override fun onReconnecting() {
        super.onReconnecting()
    }

    override fun onReconnected() {
        super.onReconnected()
    }

    override fun setupEvents() {
        DyteLogger.debug("DyteRecording::using room-node recording::")
        socket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_JOINED,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    scope.launch {

                     val peer = event.payload as WebSocketMeetingPeerUser
                     addPeer(peer)
                    }
                }
            }
        )


        socket.addMessageEventListener(
            WebSocketEvent.WEB_SOCKET_PEER_LEFT,
            object : SocketEventListener {
                override suspend fun onEvent(event: SocketEvent) {
                    scope.launch {
                        if (event.payload is WebSocketPeerLeftUser) {
                            val peer = event.payload
                            // Ids that were never tracked, such as non-recorders, are ignored, so
                            // only the last recorder leaving fires the callback; with A and B
                            // present, A leaving does nothing and B leaving fires it.
                            if (peerIds.contains(peer.id)) {
                                peerIds.remove(peer.id)
                                if (peerIds.size == 0)
                                    onRecordingPeerLeft()

                            }
                        }
                    }
                }
            }
        )
    }

    override fun onError() {
        super.onError()
    }

    override fun onRoomEnded() {
        super.onRoomEnded()
    }

    override fun onRetry() {
        super.onRetry()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
