package io.evbenor.core.media

import app.controllers.ParticipantController
import app.media.DyteJoinedMeetingParticipant
import app.media.ViewType
import app.socket2.HiveSFUSocketHandler
import app.util.RoomTypes
import app.util.RoomTypes.isNotChat
import app.util.RoomTypes.isVideoRoom
import callstats.CallStats
import chat2.MeetingParticipant
import dyte.stats.TransportFacade
import dyte.stats.SessionReport
import hive2.DCMessageChunked
import hive2.HiveProducer
import media.edge.ConsumePeerRequest
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.PeerLeaveRequest
import media.edge.ProducerCloseRequest
import media.edge.ProducerCreateRequest
import media.edge.ProducerToggleRequest
import media2.RenegotiateRequest
import sdp.SdpUtils
import media.SessionDescription as SdpDescription

// The socket, stats and participant members by the names the hive code uses.

internal fun DyteHive.getSocketHandler() = socketHandler

internal fun DCMessageChunked(messageGroupId: String, chunksLabel: Int, seq: Int, chunk: String) =
    DCMessageChunked(id = messageGroupId, count = chunksLabel, chunkIndex = seq, chunk = chunk)

internal fun ProducerInfo(status: Boolean, producer: HiveProducer) = SessionReport(status, remoteSession = producer)

internal fun HiveProducer.getProducerId() = producerId

internal suspend fun HiveSFUSocketHandler.sendProducerClose(request: ProducerCloseRequest) = closeProducer(request)
internal suspend fun HiveSFUSocketHandler.sendRenegotiate(request: RenegotiateRequest) = renegotitateSessionDescription(request)
internal suspend fun HiveSFUSocketHandler.sendConsumerToggle(request: ConsumerToggleRequest) = toggleConsumer(request)
internal suspend fun HiveSFUSocketHandler.resumeConsumer(request: ConsumerToggleRequest) = toggleConsumer(request)
internal suspend fun HiveSFUSocketHandler.sendPeerLeave(request: PeerLeaveRequest) = leaveRoom(request)
internal suspend fun HiveSFUSocketHandler.sendConsumerClose(request: ConsumerCloseRequest) = closeConsumer(request)
internal suspend fun HiveSFUSocketHandler.sendToggle(request: ProducerToggleRequest) = toggleProducer(request)
internal suspend fun HiveSFUSocketHandler.consumePeer(request: ConsumePeerRequest) = consume(request)!!
internal suspend fun HiveSFUSocketHandler.createProducer(request: ProducerCreateRequest) = produce(request)!!

internal fun ConsumerToggleRequest(consumerId: String, paused: Boolean) =
    ConsumerToggleRequest(consumer_id = consumerId, pause = paused)

internal fun PeerLeaveRequest(fromClose: Boolean) = PeerLeaveRequest(closeRoom = fromClose)

internal fun CallStats.sendAudioToggleEvent(audioOn: Boolean) = sendStatsConfigEvent(audioOn)
internal fun CallStats.registerConsumingTransport(transport: TransportFacade) = setConsumerTransport(transport)
internal fun CallStats.registerProducingTransport(transport: TransportFacade) = setProducerTransport(transport)

internal fun ParticipantController.onPeerJoinedScreenShare(participant: DyteJoinedMeetingParticipant) =
    onPeerScreenShareStarted(participant)
internal fun ParticipantController.removeVideo(participant: DyteJoinedMeetingParticipant) =
    onParticipantVideoDisabled(participant)
internal fun ParticipantController.notifyParticipantUpdated(participant: MeetingParticipant) = notifyAudioUpdate(participant)
internal fun ParticipantController.notifyParticipantChanged(participant: MeetingParticipant) = notifyVideoUpdate(participant)

internal fun SdpUtils.Companion.parse(sdp: String) = parseSdp(sdp)
internal val SdpDescription.mediaObjects get() = media

internal fun RoomTypes.isNotChat(viewType: ViewType) = viewType.isNotChat()
internal fun RoomTypes.isVideoRoom(viewType: ViewType) = viewType.isVideoRoom()
