/*
 * Tracks a meeting's live stream by combining an API call with socket notifications. It feeds
 * start/stop requests and state changes to the meeting listener as events. loadLiveStreamState
 * registers one shared socket handler for four notification types, then launches a fetch of the
 * playback URL. The fetch coroutine and the handler both write the same state, URL, id and
 * peer-count fields, and snapshot reads them together. start and stop only call the API and emit
 * events; state changes come from the fetch or from notifications.
 */
package app.controllers

import app.livestreaming.LiveStreamingEvent
import app.socket.MediaConstants
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import kotlinx.coroutines.launch
import observability.DyteLogger
import socket.room.RoomPeerCountResponse

class LiveStreamController(
        controllerContainer: MeetingComponents,
        private val socketService: MediaRoomClient
) : AbstractPermissionController(controllerContainer), LiveStreamChannel {
    /**
     * Set by the URL fetch or by a STARTED notification; stays null until one of them succeeds.
     */
    private var streamUrl: String? = null
    private var liveStreamId: String? = null
    private var roomPeerCount = 0
    /**
     * Only NONE, STARTED, STOPPED and ERRORED are assigned in this class; start and stop emit
     * events but leave this untouched.
     */
    var state =  LiveStreamState.NONE
        private set

    /**
     * Returns at once, because the fetch runs in scope. On failure the state goes back to NONE, unless
     * a started notification has already arrived, and is only logged, with no event sent to listeners.
     */
    private fun loadLiveStreamUrl() {
        scope.launch {
            try {
                streamUrl = controllerContainer.apiClient.getLiveStreamUrl()
                // A successful URL fetch is taken to mean a stream is already live, so state goes
                // straight to STARTED.
                state = LiveStreamState.STARTED
                //emit the started state
                controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamStarted)
            } catch (e: Exception) {
                // A STARTED notification may have landed while the fetch was pending, so a failed
                // fetch must not downgrade that.
                if (state != LiveStreamState.STARTED) {
                    state = LiveStreamState.NONE
                }
                DyteLogger.info("LivestreamController::loadURL::failed")
            }
        }
    }

    override suspend fun loadData() {
        // Both requests are sent in order and their responses are not read here.
        socketService.requestResponse(MediaConstants.RoomRequestType.GET_STAGE_PEERS.code, null)
        socketService.requestResponse(MediaConstants.RoomRequestType.GET_STAGE_REQUESTS.code, null)
    }

    override fun loadLiveStreamState() {
        // Handlers are set before the fetch launches, so notifications that arrive while it runs
        // are still handled.
        socketService.setNotificationHandler(MediaConstants.RoomRequestType.STARTED.code, socketListener)
        socketService.setNotificationHandler(MediaConstants.RoomRequestType.STOPPED.code, socketListener)
        socketService.setNotificationHandler(MediaConstants.RoomRequestType.ERRORED.code, socketListener)
        socketService.setNotificationHandler(MediaConstants.RoomRequestType.ROOM_PEER_COUNT.code, socketListener)
        loadLiveStreamUrl()
    }

    /**
     * A successful call emits nothing more; the Started event comes from the socket notification
     * or the URL fetch. A failure emits Errored but leaves state as it was.
     */
    override suspend fun start() {
        DyteLogger.info("DyteLiveStream::start::")
        controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamStarting)
        try {
            controllerContainer.apiClient.startLiveStream()
        } catch (e: Exception) {
            controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamErrored)
            DyteLogger.errorWithException("LivestreamController::start::failed", e)
        }
    }

    /**
     * Copies the four fields as they are at call time.
     */
    override fun snapshot(): LiveStreamSnapshot {
        return LiveStreamSnapshot(streamUrl, liveStreamId, state, roomPeerCount)
    }

    /**
     * Mirrors start: Ending is emitted first, and a failed call emits Errored without changing
     * state.
     */
    override suspend fun stop() {
        DyteLogger.info("DyteLiveStream::stop::")
        controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamEnding)
        try {
            controllerContainer.apiClient.stopLiveStream()
        } catch (e: Exception) {
            controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamErrored)
            DyteLogger.errorWithException("LivestreamController::stop::failed", e)
        }
    }

    private val socketListener: MessageHandler = object: MessageHandler {
        override fun onMessage(type: Int, name: String, payload: ByteArray?) {
            // Dropped for every type, including STOPPED and ERRORED, which never read the payload.
            if (payload == null) {
                DyteLogger.warn("DyteLiveStream::socketEvent ${type}::received payload is null")
                return
            }

            val streamEvent: MeetingEvent
            when (type) {
                MediaConstants.RoomRequestType.STARTED.code -> {
                    DyteLogger.info("DyteLiveStream::onEvent::Started")
                    // Starting is emitted before the final Started, so listeners see both in order
                    // even when start was not called locally.
                    controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamStarting)
                    this@LiveStreamController.state = LiveStreamState.STARTED
                    val streamingEvent = LiveStreamingEvent.ADAPTER.decode(payload)
                    this@LiveStreamController.streamUrl = streamingEvent.playback_url
                    this@LiveStreamController.liveStreamId = streamingEvent.livestream_id
                    streamEvent = MeetingEvent.LiveStreamStarted
                }
                MediaConstants.RoomRequestType.STOPPED.code -> {
                    DyteLogger.info("DyteLiveStream::onEvent::Stopped")
                    controllerContainer.meetingListener.onEvent(MeetingEvent.LiveStreamEnding)
                    this@LiveStreamController.state = LiveStreamState.STOPPED
                    streamEvent = MeetingEvent.LiveStreamEnded
                }
                MediaConstants.RoomRequestType.ERRORED.code -> {
                    DyteLogger.info("DyteLiveStream::onEvent::Errored")
                    this@LiveStreamController.state = LiveStreamState.ERRORED
                    streamEvent = MeetingEvent.LiveStreamErrored
                }
                MediaConstants.RoomRequestType.ROOM_PEER_COUNT.code -> {
                    DyteLogger.info("DyteLiveStream::onEvent::Room_Peer_Count")
                    val peerCount = RoomPeerCountResponse.ADAPTER.decode(payload)
                    // The decoded count becomes an Int; a count of 7 yields LiveStreamUpdated(7).
                    this@LiveStreamController.roomPeerCount = peerCount.count.toInt()
                    streamEvent = MeetingEvent.LiveStreamUpdated(this@LiveStreamController.roomPeerCount)
                }
                else -> {
                    // other socket events aren't handled here
                    return
                }
            }
            // One final event per handled type, after any intermediate Starting or Ending.
            controllerContainer.meetingListener.onEvent(streamEvent)

        }
    }
}
