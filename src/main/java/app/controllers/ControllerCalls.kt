package app.controllers

import app.listeners.DataUpdateListener
import app.listeners.LiveStreamEventListener
import app.livestreaming.LiveStreamingEvent
import app.media.PeerOrdering
import app.media.PeerPriority
import app.media.ViewType
import app.util.LockedList
import app.util.RoomTypes
import app.util.SynchronizedList
import events.ThreadSafeListenerMap
import kotlinx.serialization.json.JsonElement
import ma.RoomSocketHandler
import signaling.ApiMethod
import socket.RoomNodeSocket
import app.media.WaitListStatus
import app.util.JsonConverter
import app.socket2.NodeSocketHandler
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import okio.ByteString
import socket.SocketIoListener
import socket.room.JoinRoomRequest
import app.media.SelfParticipant
import chat2.MeetingParticipant
import chat2.ParticipantFlags
import app.android.VideoUtils
import socket.room.AddedParticipant
import socket.room.Peer
import app.media.DyteJoinedMeetingParticipant
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPeerLeftUser

/*
 * The names under which the controllers reach the pieces they use: each maps onto the member or
 * type that holds it.
 */

internal fun <T> LockedList<T>.items(): List<T> = snapshot()
internal fun <T> SynchronizedList<T>.items(): List<T> = getItems()

internal val PeerOrdering.activeSpeakerUpdates get() = getPeersFlow()
internal val PeerOrdering.gridPeers get() = getAllPeers()
internal val PeerOrdering.orderedPeers get() = getPeerOrder()
internal fun PeerOrdering.setPriority(peerId: String, priority: Int) = updatePriority(peerId, priority)

internal fun <K, L> ThreadSafeListenerMap<K, L>.addListener(key: K, listener: L) = add(key, listener)
internal fun <K, L> ThreadSafeListenerMap<K, L>.removeListener(key: K, listener: L) = remove(key, listener)
internal fun <K, L> ThreadSafeListenerMap<K, L>.removeListeners(key: K) = remove(key)
internal fun <K, L> ThreadSafeListenerMap<K, L>.moveListeners(key: K, newKey: K) = copyKey(key, newKey)

internal val RoomSocketHandler.roomEvents get() = roomEvents()
internal suspend fun RoomSocketHandler.getRoomPeers() = getRoomPeersInfo()
internal suspend fun RoomSocketHandler.getRoomPeerInfo(peerId: String) = getPeerInfo(peerId)

/**
 * Sends a room-node request and returns the reply's parsed payload.
 */
internal suspend fun RoomNodeSocket.requestResponse(apiMethod: ApiMethod, payload: JsonElement?): Any? =
    sendMessageParsed<Any?>(apiMethod, payload)

internal fun RoomTypes.isVideoRoom(viewType: ViewType) = viewType.isVideoRoom()
internal fun RoomTypes.isNotChat(viewType: ViewType) = viewType.isNotChat()


internal val LiveStreamingEvent.playbackUrl get() = playback_url

internal fun LiveStreamEventListener.onLiveStreamUpdated(viewerCount: Int) = sendViewerCount(viewerCount)


internal fun RoomNodeSocket.setPeerId(peerId: String) = connectToRoom(peerId)
internal fun RoomNodeSocket.setListener(listener: SocketIoListener) = addConnectionListener(listener)
internal fun JoinRoomRequest.Companion.adapter() = JoinRoomRequest.ADAPTER

internal val SelfParticipant.peerId get() = id
internal val SelfParticipant.displayName get() = name
internal val SelfParticipant.presetId get() = presetName

fun SelfController.getSelfPeer() = selfParticipant

internal fun GridInfo.copy(pageCount: Int, currentPageNumber: Int, isNextPagePossible: Boolean, isPreviousPagePossible: Boolean) =
    copy(pageCount, currentPageNumber, isNextPagePossible, isPreviousPagePossible)

internal var MeetingParticipant.audioEnabled: Boolean
    get() = isAudioEnabled
    set(value) { isAudioEnabled = value }

internal var MeetingParticipant.videoEnabled: Boolean
    get() = isVideoEnabled
    set(value) { isVideoEnabled = value }

internal fun DyteJoinedMeetingParticipant.getParticipantId() = id
internal fun DyteJoinedMeetingParticipant.getPinnedVideoState() = pinnedVideoState
internal fun WebSocketMeetingPeerUser.getPeerId() = peerId
internal fun WebSocketPeerLeftUser.getPeerId() = peerId

internal val Peer.userId get() = user_id
internal val AddedParticipant.customParticipantId get() = custom_participant_id
internal val ParticipantFlags.hiddenParticipant get() = isHiddenParticipant
internal val ParticipantFlags.recorder get() = isRecorder
internal val ParticipantFlags.hiddenFromGrid get() = isWebinarHiddenParticipant
internal val SelfParticipant.roomJoined get() = selfController.isRoomJoined
internal fun SelfParticipant.canProduceAudio() = selfController.isAudioAllowed()
internal fun MeetingParticipant.isAudioEnabled() = isAudioEnabled
internal fun MeetingParticipant.isVideoEnabled() = isVideoEnabled

internal fun VideoUtils.init() = enableCache()
internal fun VideoUtils.release() = disableCache()
internal fun VideoUtils.getVideoView(participant: DyteJoinedMeetingParticipant) = getCameraView(participant)
internal fun VideoUtils.removeParticipantInternal(participant: MeetingParticipant) = removeCameraView(participant)

internal fun SelfController.isRoomJoined() = isRoomJoined
internal fun SelfController.setRoomJoined(joined: Boolean) {
    isRoomJoined = joined
}
internal fun SelfParticipant.getWaitListStatus() = waitListStatus
internal fun SelfParticipant.setWaitListStatus(status: WaitListStatus) {
    waitListStatus = status
}
internal fun JsonConverter.parseToJsonElement(json: Json, payload: ByteString) = json.decodeByteString(payload)
internal fun JsonConverter.primitiveToValue(primitive: JsonPrimitive) = primitive.primitiveToValue()
internal suspend fun NodeSocketHandler.broadcastToPeers(type: String, peerIds: List<String>, payload: JsonElement) =
    broadcastMessageToPeers(type, peerIds, payload)
