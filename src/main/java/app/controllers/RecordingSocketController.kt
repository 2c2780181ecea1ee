/*
 * Maps socket-service recording notifications to the base controller's callbacks: started goes to
 * onRecordingPeerJoined, stopped to onRecordingPeerLeft, and paused to onRecordingPaused.
 * setupEvents registers the three handler fields on MediaRoomClient, each keyed by its
 * RoomRequestType code. onWebSocketJoinRoom covers a recording that is already running when this
 * client joins. There is no peer bookkeeping, so repeated notifications fire the callbacks again.
 */
package app.controllers

import app.api.ApiClient
import socket.room.ActiveRecording
import app.socket.MediaConstants
import app.socket.MessageHandler
import app.socket.MediaRoomClient
import events.RoomEventListener
import kotlinx.coroutines.CoroutineScope
import observability.DyteLogger
import ra.JoinRoomModel

/**
 * Relies on recording broadcasts from the socket service instead of tracking peers. Each
 * notification code gets its own handler; a peer joining while the room records learns it from
 * the join.
 */
internal class RecordingSocketController(apiClient: ApiClient,
                                permitted: Boolean,
                                private val socket: MediaRoomClient,
                                scope: CoroutineScope
) : RecordingController(apiClient, permitted, scope), RoomEventListener {

    /**
     * Only a true recording flag signals anything; a false flag leaves state as it is, and the
     * base implementation is not called.
     */
    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: JoinRoomModel) {
        if (webSocketJoinRoomModel.recording) onRecordingPeerJoined()
    }

    private val recordingStartedListener: MessageHandler =
        object : MessageHandler {
            override fun onMessage(id: Int, tag: String?, payload: ByteArray?) {
                // A payload that fails to decode is logged, and that also skips the callback.
                try {
                    // The decoded ActiveRecording is discarded, so decoding serves only as a check
                    // on the bytes; a null payload skips decoding and still reaches the callback.
                    payload?.let { data ->
                        ActiveRecording.ADAPTER.decode(data)
                    }
                    onRecordingPeerJoined()
                } catch (e: Exception) {
                    DyteLogger.error("RecordingController: Error in recording started broadcast $e")
                }
            }
        }

    private val recordingStoppedListener: MessageHandler =
        object : MessageHandler {
            override fun onMessage(id: Int, tag: String?, payload: ByteArray?) {
                try {
                    // This uses the same decode-then-signal pattern as the started handler, so a
                    // null payload still signals the stop.
                    payload?.let { data ->
                        ActiveRecording.ADAPTER.decode(data)
                    }
                    onRecordingPeerLeft()
                } catch (e: Exception) {
                    DyteLogger.error("RecordingController: Error in recording stopped broadcast $e")
                }
            }
        }

    private val recordingPausedListener: MessageHandler =
        object : MessageHandler {
            override fun onMessage(id: Int, tag: String?, payload: ByteArray?) {
                try {
                    // Pause gets its own callback rather than the stop one, and a null payload
                    // still signals it.
                    payload?.let { data ->
                        ActiveRecording.ADAPTER.decode(data)
                    }
                    onRecordingPaused()
                } catch (e: Exception) {
                    DyteLogger.error("RecordingController: Error in recording paused broadcast $e")
                }
            }
        }

    /**
     * After these registrations, this controller changes recording state only through the three
     * notification codes and the join flag.
     */
    override fun setupEvents() {
        DyteLogger.debug("DyteRecording::using socket-service-recording::")
        socket.setNotificationHandler(
            MediaConstants.RoomRequestType.RECORDING_STARTED.code,
            recordingStartedListener
        )
        socket.setNotificationHandler(
            MediaConstants.RoomRequestType.RECORDING_STOPPED.code,
            recordingStoppedListener
        )
        socket.setNotificationHandler(
            MediaConstants.RoomRequestType.RECORDING_PAUSED.code,
            recordingPausedListener
        )
    }
}

