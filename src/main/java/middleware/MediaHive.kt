/*
 * Declares what a media session on the hive path offers. It covers setting up and tearing down the
 * send and receive transports; publishing, muting and pausing self media; and consuming, pausing,
 * resuming and closing remote media. Events go out through a shared flow. Most operations suspend,
 * but init, device selection, local track lookup, producer removal and consumer pause and resume
 * do not.
 */
package middleware

import app.socket2.HiveSFUSocketHandler
import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.VideoStreamTrack
import hive2.HiveConsumer
import hive2.HiveEvent
import hive2.ProducerInfo
import io.evbenor.core.network.models.IceServerData
import kotlinx.coroutines.flow.MutableSharedFlow
import rtp.RtpDataEvent

/**
 * The media session of the hive (SFU) path: self tracks and producers, remote consumers, and the
 * send and receive transports.
 */
interface MediaHive {
    val socketHandler: HiveSFUSocketHandler
    /**
     * These are exposed as mutable maps, so callers and implementations work on one shared set of
     * entries.
     */
    val consumers: MutableMap<String, HiveConsumer>
    val consumerIdsByProducerId: MutableMap<String, String>
    /**
     * Being a MutableSharedFlow, the same field serves both for emitting and for collecting
     * events.
     */
    val eventFlow: MutableSharedFlow<HiveEvent>

    fun init()
    /**
     * This takes a nullable ICE server list, while the two create calls below need a non-null one.
     */
    suspend fun setupTransports(iceServers: List<IceServerData>?)
    suspend fun createWebRtcTransportProd(event: RtpDataEvent?, iceServers: List<IceServerData>)
    suspend fun createWebRtcTransportRecv(event: RtpDataEvent?, iceServers: List<IceServerData>)
    suspend fun cleanupTransport()
    fun setVideoDevice(deviceId: String?)
    fun getLocalTracks(): Pair<AudioStreamTrack?, VideoStreamTrack?>
    suspend fun refreshTracks()
    suspend fun muteSelfAudio(): Boolean
    suspend fun muteSelfVideo(): Boolean
    suspend fun unmuteSelfAudio(): Boolean
    suspend fun unmuteSelfVideo(): Boolean
    suspend fun shareMic(track: MediaStreamTrack?)
    suspend fun shareCam(track: MediaStreamTrack?)
    suspend fun pauseMic()
    suspend fun resetVideoProducers(cameraTrack: MediaStreamTrack?, screenTrack: MediaStreamTrack?)
    suspend fun startShareScreen()
    suspend fun stopShareScreen(reason: String): Boolean
    fun removeProducer(type: String, stopTrack: Boolean?)
    suspend fun cleanupProducers(reason: String?)
    suspend fun consumePeer(peerId: String)
    suspend fun handleNewConsumer(info: ProducerInfo)
    fun handlePauseConsumer(id: String)
    fun handleResumeConsumer(id: String)
    suspend fun closeConsumer(consumerId: String, confirm: Boolean?)
    suspend fun cleanupConsumersFor(peerId: String?)
    suspend fun cleanupConsumers()
    suspend fun leaveCall()
}
