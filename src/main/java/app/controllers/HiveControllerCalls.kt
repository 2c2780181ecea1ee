package app.controllers

import app.android.PlatformUtilsProvider
import app.media.RoomParticipants
import app.android.MediaUtils
import app.middleware.MediaUtils as EngineMediaUtils
import app.media.DyteJoinedMeetingParticipant
import com.shepeliev.webrtckmp.VideoStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrack
import hive2.HiveConsumer
import hive2.HiveEvent
import hive2.HiveTransport
import hive2.ProducerInfo
import io.evbenor.core.network.models.IceServerData
import media.edge.GetRoomStateResponse
import media.edge.GlobalPeerPinningBroadcastResponse
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerLeaveBroadcastResponse
import media.edge.PeerProducerToggleBroadcastResponse
import media.edge.RoomParticipants as RoomParticipantInfo
import media.edge.SelectedPeersDiffEntry
import media.edge.SelectedPeersResponse
import media2.ProducerState
import middleware.MediaHive
import middleware.ProducerType
import observability.DyteLogger

/*
 * The names under which the hive controller reads the wire messages, the media session and the
 * platform: each maps onto the member that holds it.
 */
internal val PeerJoinCompleteResponse.roomState get() = room_state
internal val PeerJoinCompleteResponse.selectedPeers get() = selected_peers
internal val GetRoomStateResponse.pinnedPeerIds get() = pinned_peer_ids
internal val SelectedPeersResponse.audioPeers get() = audio_peers
internal val SelectedPeersResponse.compulsoryPeers get() = compulsory_peers
internal val RoomParticipantInfo.peerId get() = peer_id
internal val RoomParticipantInfo.userId get() = user_id
internal val RoomParticipantInfo.displayName get() = display_name
internal val RoomParticipantInfo.producerStates get() = producer_states
internal val ProducerState.producerId get() = producer_id
internal val ProducerState.screenShare get() = screen_share
internal val PeerProducerToggleBroadcastResponse.participantId get() = participant_id
internal val PeerLeaveBroadcastResponse.participantId get() = participant_id
internal val GlobalPeerPinningBroadcastResponse.participantId get() = participant_id
internal val SelectedPeersDiffEntry.participantId get() = peer_id
internal val HiveConsumer.id get() = consumerId
internal val HiveConsumer.paused get() = isPaused
internal val HiveTransport.id get() = peerId
internal val RoomParticipants.joinedParticipants get() = getJoinedParticipants()
internal val MeetingConfig.audioEnabled get() = enableAudio
internal val MeetingConfig.videoEnabled get() = enableVideo

internal fun PlatformUtilsProvider.getMediaUtils() = mediaUtils
internal fun PlatformUtilsProvider.getVideoUtils() = videoUtils
internal fun DyteLogger.error(message: String, cause: Throwable) = errorWithException(message, cause)

internal fun MediaHive.getSelfTracks() = getLocalTracks()
internal fun MediaHive.getEvents() = eventFlow
internal fun MediaHive.getConsumers(): Map<String, HiveConsumer> = consumers
internal fun MediaHive.getProducerToConsumerIds(): MutableMap<String, String> = consumerIdsByProducerId
internal suspend fun MediaHive.consume(options: ProducerInfo) = handleNewConsumer(options)
internal fun MediaHive.pauseConsumer(consumerId: String) = handlePauseConsumer(consumerId)
internal fun MediaHive.resumeConsumer(consumerId: String) = handleResumeConsumer(consumerId)
internal suspend fun MediaHive.resumeAllConsumers(peerId: String) = consumePeer(peerId)
internal suspend fun MediaHive.cleanupConsumers(peerId: String) = cleanupConsumersFor(peerId)
internal suspend fun MediaHive.closeConsumer(consumerId: String?) {
    if (consumerId != null) closeConsumer(consumerId, null)
}
internal suspend fun MediaHive.createTransports() = setupTransports(null)
internal suspend fun MediaHive.setupTransports() = setupTransports(null)
internal suspend fun MediaHive.closeConsumerTransport(reason: String?) = cleanupConsumers()
internal suspend fun MediaHive.recreateRecvTransport(event: Nothing?, iceServers: List<IceServerData>) =
    createWebRtcTransportRecv(event, iceServers)
internal suspend fun MediaHive.recreateSendTransport(event: Nothing?, iceServers: List<IceServerData>) =
    createWebRtcTransportProd(event, iceServers)
internal suspend fun MediaHive.produceVideo(cameraTrack: MediaStreamTrack?, screenTrack: MediaStreamTrack?) =
    resetVideoProducers(cameraTrack, screenTrack)
internal suspend fun MediaHive.removeProducers(reason: String?) = cleanupProducers(reason)
internal suspend fun MediaHive.closeProducers() = cleanupProducers(null)
internal suspend fun MediaHive.closeConsumers() = cleanupConsumers()

/**
 * Media state and consumers are dropped and the transports closed, ready for a new join.
 */
internal suspend fun MediaHive.reset() {
    cleanupConsumers()
    cleanupTransport()
}

/**
 * Only the mic is paused here; unpausing it shares the mic again.
 */
internal suspend fun MediaHive.setProducerPaused(kind: String, paused: Boolean) {
    if (kind != ProducerType.MIC.toString()) return
    if (paused) pauseMic() else unmuteSelfAudio()
}

/**
 * A terminated media hub is left by a forced rejoin.
 */
internal suspend fun MediaHive.onMediaRoomTerminated() = eventFlow.emit(HiveEvent("rejoin", true))

internal fun MediaHive.getMediaStateManager() = MediaState(this)

/**
 * Who produces media right now: a peer while one of its consumers runs, self while a local track
 * is enabled.
 */
internal class MediaState(private val hive: MediaHive) {
    fun isPeerProducing(peerId: String) = hive.consumers.values.any { it.producingPeerId == peerId && !it.isPaused }

    fun isSelfProducing(): Boolean {
        val (audioTrack, videoTrack) = hive.getLocalTracks()
        return audioTrack?.enabled == true || videoTrack?.enabled == true
    }
}

internal fun MediaHive.onConsumerPaused(consumerId: String) = handlePauseConsumer(consumerId)
internal fun MediaHive.onConsumerResumed(consumerId: String) = handleResumeConsumer(consumerId)
internal suspend fun MediaHive.removeParticipant(peerId: String) = cleanupConsumersFor(peerId)
internal suspend fun MediaHive.closeProducer(producerId: String, confirm: Boolean?) =
    consumerIdsByProducerId[producerId]?.let { closeConsumer(it, confirm) }

/*
 * The platform media as the hive controller names it: the platform's media utilities are also the
 * engine's, which make the self tracks.
 */
internal fun MediaUtils.getAudioTrack() = (this as EngineMediaUtils).createAudioTrack()
internal fun MediaUtils.getVideoTrack() = (this as EngineMediaUtils).getOrCreateVideoTrack()
internal fun MediaUtils.onJoinCompleted() = start()
internal fun DyteJoinedMeetingParticipant.setVideoTrack(track: VideoStreamTrack?) {
    videoTrack = track
}
