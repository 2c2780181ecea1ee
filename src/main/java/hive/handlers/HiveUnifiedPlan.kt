/*
 * Wraps one WebRTC PeerConnection as a unified-plan handler. `init` decides whether it sends or
 * receives, and it must run before anything else because it builds the connection every other
 * method reads. `init` also starts listeners that turn connection, ICE, negotiation and
 * data-channel callbacks into `HiveEvent` values on the shared `events` flow. The negotiating
 * methods `connect`, `send` and `stopSending` each create an offer and apply it locally. They
 * return that offer with a callback that applies the remote answer and updates the `transceivers`
 * map.
 */
package hive.handlers

import app.sdp.Fmtp
import hive2.HiveConnectionState
import hive2.HiveEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import rtp.Logger2
import sdp.SdpUtils
import com.shepeliev.webrtckmp.BundlePolicy
import com.shepeliev.webrtckmp.IceConnectionState
import com.shepeliev.webrtckmp.IceGatheringState
import com.shepeliev.webrtckmp.IceServer
import com.shepeliev.webrtckmp.IceTransportPolicy
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtcConfiguration
import com.shepeliev.webrtckmp.RtcStatsReport
import com.shepeliev.webrtckmp.RtcpMuxPolicy
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.SessionDescription

/**
 * `coroutineScope` runs every flow collector this handler launches, so listeners live as long as
 * that scope; `close()` only closes the connection and does not cancel them.
 */
class HiveUnifiedPlan(
    val coroutineScope: CoroutineScope,
    private val logger: Logger2?
) : HiveHandler() {
    
    companion object {
        /**
         * Each call of the returned lambda builds a new handler with its own Default-dispatcher
         * scope, so handlers made this way never share a listener scope.
         */
        fun createFactory(logger: Logger2? = null): () -> HiveHandler {
            return { HiveUnifiedPlan(CoroutineScope(Dispatchers.Default) , logger) }
        }
    }
    
    /**
     * Only `init` sets `_pc` and `_direction`; reading either before `init` throws
     * `UninitializedPropertyAccessException`, which is why `close` checks `isInitialized`.
     */
    private lateinit var _pc: PeerConnection
    private lateinit var _direction: RtpTransceiverDirection
    
    /**
     * Created with no replay and no buffer, so `emit` suspends until every current subscriber has
     * taken the event, and events emitted while nobody collects are lost.
     */
    val events = MutableSharedFlow<HiveEvent>()
    
    // Public getter for the peer connection
    val pc: PeerConnection
        get() = _pc

    /**
     * The ICE connection states this handler reports on events.
     */
    val iceConnectionState = events.filter { it.name == "@connectionstatechange" }.map { it.data as HiveConnectionState }
    
    override val planName: String
        get() = "UnifiedPlan"
    
    /**
     * Called once from `init` after `_pc` exists; each source is collected in its own coroutine,
     * so events from different sources have no fixed order relative to each other.
     */
    private suspend fun _addEventListeners() {
        PeerEvents.iceConnectionState(_pc).onEach { state ->
            logger?.log("DyteMediaClient: HiveUnifiedPlan: IceConnectionStateChange: ${state.name}")
            // Checking becomes Connecting, and both Connected and Completed become Connected, so
            // subscribers cannot tell those two apart; any other state is only logged and emits
            // nothing.
            when (state) {
                IceConnectionState.Checking -> {
                    events.emit(HiveEvent("@connectionstatechange", HiveConnectionState.Connecting))
                }
                IceConnectionState.Connected -> {
                    events.emit(HiveEvent("@connectionstatechange", HiveConnectionState.Connected))
                }
                IceConnectionState.Completed -> {
                    events.emit(HiveEvent("@connectionstatechange", HiveConnectionState.Connected))
                }
                IceConnectionState.Failed -> {
                    events.emit(HiveEvent("@connectionstatechange", HiveConnectionState.Failed))
                }
                IceConnectionState.Disconnected -> {
                    events.emit(HiveEvent("@connectionstatechange", HiveConnectionState.Disconnected))
                }
                IceConnectionState.Closed -> {
                    events.emit(HiveEvent("@connectionstatechange", HiveConnectionState.Closed))
                }
                else -> {
                    logger?.log("Unknown IceConnectionState")
                }
            }
        }.launchIn(coroutineScope)
        
        PeerEvents.iceCandidate(_pc).onEach { candidate ->
            logger?.log("DyteMediaClient: HiveUnifiedPlan: IceCandidate: ${candidate.candidate}")
            events.emit(HiveEvent("@icecandidate", candidate))
        }.launchIn(coroutineScope)

        PeerEvents.negotiationNeeded(_pc).onEach {
            logger?.log("DyteMediaClient: HiveUnifiedPlan: NegotiationNeeded")
            events.emit(HiveEvent("@negotiationneeded"))
        }.launchIn(coroutineScope)
        
        PeerEvents.iceGatheringState(_pc).onEach { state ->
            logger?.log("DyteMediaClient: HiveUnifiedPlan: IceGatheringState: ${state.name}")
            // Only Gathering and Complete are forwarded; any other gathering state is dropped
            // without a log line.
            when (state) {
                IceGatheringState.Gathering -> {
                    events.emit(HiveEvent("@icegatheringstatechange", IceGatheringState.Gathering))
                }
                IceGatheringState.Complete -> {
                    events.emit(HiveEvent("@icegatheringstatechange", IceGatheringState.Complete))
                }
                else -> {}
            }
        }.launchIn(coroutineScope)
        
        // For each data channel the remote side opens, four collectors are launched. Only messages
        // reach `events`, as a map holding the channel and the payload decoded as UTF-8 text,
        // under a name without the @ prefix.
        PeerEvents.dataChannel(_pc).onEach { dataChannel ->
            dataChannel.onOpen.onEach {
                logger?.log("DyteMediaClient: HiveUnifiedPlan: Data channel open: ${dataChannel.label}")
            }.launchIn(coroutineScope)
            
            dataChannel.onClose.onEach {
                logger?.log("DyteMediaClient: HiveUnifiedPlan: Data channel closed: ${dataChannel.label}")
            }.launchIn(coroutineScope)
            
            dataChannel.onError.onEach { reason ->
                logger?.log("DyteMediaClient: HiveUnifiedPlan: Data channel error: $reason for ${dataChannel.label}")
            }.launchIn(coroutineScope)
            
            dataChannel.onMessage.onEach { message ->
                logger?.log("DyteMediaClient: HiveUnifiedPlan: Data channel message: ${message} for ${dataChannel.label}")
                events.emit(HiveEvent("datachannel", mapOf("channel" to dataChannel, "message" to message.decodeToString())))
            }.launchIn(coroutineScope)
        }.launchIn(coroutineScope)
    }
    
    // Ensures this handler was initialized with the receive-only direction
    private fun checkRecvDirection() {
        // Throws `kotlin.Error` rather than an `Exception`, so callers that catch only `Exception`
        // will not catch this.
        if (_direction != RtpTransceiverDirection.RecvOnly) {
            throw Error("Method can just be called for handlers with recv direction")
        }
    }
    
    // Ensures this handler was initialized with the send-only direction
    private fun checkSendDirection() {
        if (_direction != RtpTransceiverDirection.SendOnly) {
            throw Error("Method can just be called for handlers with send direction")
        }
    }
    
    /**
     * Looks up the receiver by `localId` and asks the connection for stats of that receiver alone;
     * an unknown id throws.
     */
    override suspend fun getReceiverStats(localId: String): RtcStatsReport {
        checkRecvDirection()
        
        val receiver = receivers[localId] ?: throw Error("Associated RtpReceiver not found")
        return _pc.getStats(receiver)
    }
    
    /**
     * Stats cover only the sender of the transceiver stored under `localId`; an unknown id throws.
     */
    override suspend fun getSenderStats(localId: String): RtcStatsReport {
        checkSendDirection()
        
        val transceiver = transceivers[localId] ?: throw Error("Associated RtpTransceiver not found")
        return _pc.getStats(transceiver.sender)
    }
    
    override suspend fun replaceTrack(localId: String, track: MediaStreamTrack?) {
        checkSendDirection()
        
        // A null track detaches the current one. An unknown localId is skipped and does not throw
        // in this case.
        if (track != null) {
            logger?.log("DyteMediaClient: HiveUnifiedPlan: replaceTrack() with localId=$localId, trackId=${track.id}")
            val transceiver = transceivers[localId] ?: throw Error("Associated RtpTransceiver not found")
            transceiver.sender.replaceTrack(track)
        } else {
            logger?.log("DyteMediaClient: HiveUnifiedPlan: replaceTrack() localId=$localId with no track")
            transceivers[localId]?.sender?.replaceTrack(null)
        }
    }
    
    /**
     * The track is detached, the sender removed and the transceiver set Inactive before the offer
     * is created, so the offer already describes the stopped section. The entry stays in
     * `transceivers` until the answer callback runs, so `replaceTrack` and `getSenderStats` still
     * find it in between.
     */
    override suspend fun stopSending(localId: String): PlanResult {
        checkSendDirection()
        logger?.log("DyteMediaClient: HiveUnifiedPlan: stopSending for localId: $localId")
        
        val transceiver = transceivers[localId] ?: throw Error("Associated RtpTransceiver not found")
        transceiver.sender.replaceTrack(null)
        _pc.removeTrack(transceiver.sender)
        transceiver.direction = RtpTransceiverDirection.Inactive
        
        val offer = _pc.createOffer(OfferAnswerOptions())
        _pc.setLocalDescription(offer)
        
        return PlanResult(offer, func = {response ->
            _pc.setRemoteDescription(response)
            transceivers.remove(localId)
        })
    }
    
    /**
     * Can run before `init` because of the `isInitialized` check; only a `kotlin.Error` thrown by
     * `close` is caught and logged.
     */
    fun close() {
        logger?.log("DyteMediaClient: HiveUnifiedPlan: close()")
        if (::_pc.isInitialized) {
            try {
                _pc.close()
            } catch (e: Error) {
                logger?.log("DyteMediaClient: HiveUnifiedPlan: pc.close() $e")
            }
        }
    }
    
    /**
     * Requires `init`. The returned callback applies the answer and hands back the data channel
     * captured in its closure; no field keeps that channel.
     */
    suspend fun connect(): PlanResult {
        // The channel is created before createOffer so the offer includes it. It opens once the
        // remote answer is applied.
        val dataChannel = _pc.createDataChannel("dyte")!!
        val offer = _pc.createOffer(OfferAnswerOptions())
        
        _pc.setLocalDescription(offer)
        
        return PlanResult(offer, func = { response ->
            _pc.setRemoteDescription(response)
            dataChannel
        })
    }
    
    suspend fun getStats(): RtcStatsReport {
        return _pc.getStats()
    }
    
    /**
     * Values in `extra` win. ICE servers and transport policy fall back to the option field and
     * then to a default, while bundle and RTCP-mux policies come only from `extra`, defaulting to
     * MaxBundle and Require. A value of the wrong type fails the `as?` cast and falls through,
     * e.g. a String under `iceTransportPolicy` is ignored and `options.iceTransportPolicy` is
     * used.
     */
    suspend fun init(options: InitOptions) {
        logger?.log("DyteMediaClient: HiveUnifiedPlan: init()")
        _direction = options.type
        
        val iceServers = options.extra?.get("iceServers") as? List<IceServer> ?: options.iceServers ?: emptyList()
        val iceTransportPolicy = options.extra?.get("iceTransportPolicy") as? IceTransportPolicy ?: options.iceTransportPolicy ?: IceTransportPolicy.All
        val bundlePolicy = options.extra?.get("bundlePolicy") as? BundlePolicy ?: BundlePolicy.MaxBundle
        val rtcpMuxPolicy = options.extra?.get("rtcpMuxPolicy") as? RtcpMuxPolicy ?: RtcpMuxPolicy.Require
        
        val config = RtcConfiguration (
            bundlePolicy = bundlePolicy,
            iceServers = iceServers,
            iceTransportPolicy = iceTransportPolicy,
            rtcpMuxPolicy = rtcpMuxPolicy,
        )
        
        _pc = PeerConnection(config)
        
        // The track listener starts before `_addEventListeners`, and `options.onTrack` runs inside
        // `coroutineScope`, not on the caller's coroutine.
        PeerEvents.trackEvents(_pc).onEach { trackEvent ->
            logger?.log("DyteMediaClient: HiveUnifiedPlan: Received track event")
            options.onTrack(trackEvent)
        }.launchIn(coroutineScope)
        
        _addEventListeners()
    }
    
    /**
     * Adds a send-only transceiver, applies the unmodified offer locally, then builds a rewritten
     * SDP for the remote side. The transceiver enters `transceivers` only when the returned
     * callback runs, keyed by its mid.
     */
    suspend fun send(request: SendRequest): SendResult {
        logger?.log("DyteMediaClient: HiveUnifiedPlan: Send for ${request.track.kind}")
        checkSendDirection()
        
        val transceiver = _pc.addTransceiver(
            track = request.track,
            kind = request.track.kind,
            init = TransceiverInit(
                    direction = RtpTransceiverDirection.SendOnly,
                    streams = listOf(request.stream.id),
                    sendEncodings = request.encodings ?: listOf()
                )
            )!!
        
        val offer = _pc.createOffer(OfferAnswerOptions())
        _pc.setLocalDescription(offer)
        
        // For opus, `usedtx=1` is added by a plain text replace, which changes nothing if that
        // exact substring is absent. An rtcp-fb nack line for a fixed payload type is also
        // appended to the end of the SDP.
        val newOffer = if (request.codec?.name == "opus") {
            SessionDescription(
                type = offer.type,
                sdp =  offer.sdp.replace(
                    "minptime=10;useinbandfec=1",
                    "minptime=10;useinbandfec=1;usedtx=1"
                ) + "a=rtcp-fb:111 nack\r\n"
            )
        } else {
            null
        }
        
        // Ends as the first SSRC of the last matching media section; stays null when no section
        // matches or the section lists no SSRC.
        var ssrcVal: Long? = null
        val workingNuwOffer = newOffer?.sdp ?: offer.sdp
        
        // Parse the SDP to inject our custom settings
        val parsedSdp = SdpUtils.parseSdp(workingNuwOffer)
        // `map` is used only for its side effects: each matching section is changed in place
        // inside `parsedSdp`, and the returned list is discarded.
        parsedSdp.media.map { m ->
            if (m.type == request.track.kind.toString().lowercase()) {
                ssrcVal = m.ssrcs?.firstOrNull()?.id
                val codec = m.rtp?.firstOrNull { it.encodingName == request.codec?.name }
                // When the requested codec is found, the section is narrowed to that codec alone,
                // e.g. payloads "96 97 98" with the codec at 97 become "97". A null or absent
                // codec leaves the section untouched.
                if (codec != null) {
                    val rtcpFB = m.rtcpFb?.filter { it.payloadType == codec.payloadType }
                    var fmtp = m.fmtp?.filter { it.payloadType == codec.payloadType }?.toMutableList() ?: mutableListOf()
                    
                    // Each requested parameter is added as a new fmtp line unless an identical
                    // config string exists; the whole string is compared, so a different value for
                    // the same key adds a second line.
                    request.codec?.parameters?.forEach {
                        if (fmtp.find { f -> f.config == it } == null)
                            fmtp.add(Fmtp(codec.payloadType, it))
                    }
                    
                    m.rtp = listOf(codec).toMutableList()
                    m.rtcpFb = rtcpFB?.toMutableList() ?: mutableListOf()
                    m.fmtp = fmtp.toMutableList()
                    m.payloads = codec.payloadType.toString()
                }
            }
            m
        }
        
        // The offer returned here carries the rewritten SDP, while the connection's local
        // description remains the original offer; `rtpParameters` carries the SSRC found above.
        return SendResult(
            offer = SessionDescription(
                type = offer.type,
                sdp = SdpUtils.toSdpString(parsedSdp)
            ),
            func = { response ->
                _pc.setRemoteDescription(response)
                transceivers[transceiver.mid] = transceiver
                transceiver.mid
            },
            rtpParameters = ssrcVal
        )
    }
    
}
