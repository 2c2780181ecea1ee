/*
 * Drives one WebRTC PeerConnection as either a sending or a receiving transport, turning the
 * remote side's ICE, DTLS and RTP parameters into SDP and back. run must come first: it fixes the
 * direction, builds the RemoteSdp generator, precomputes per-kind send parameters, and creates the
 * PeerConnection along with a coroutine that records the latest remote MediaStream. send and
 * receive each add one media section and run an offer/answer round where RemoteSdp produces the
 * remote half. The first such round emits "@connect" with the local DTLS parameters, and each
 * round stores the resulting transceiver under its mid. The stop, stats and encoding methods later
 * find transceivers by that same key.
 */
package app.signaling

import app.sdp.SdpConverter
import app.sdp.RemoteSdp
import app.sdp.SimulcastSdp
import com.shepeliev.webrtckmp.BundlePolicy
import com.shepeliev.webrtckmp.IceConnectionState
import com.shepeliev.webrtckmp.IceTransportPolicy
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtcConfiguration
import com.shepeliev.webrtckmp.RtcStatsReport
import com.shepeliev.webrtckmp.RtcpMuxPolicy
import com.shepeliev.webrtckmp.RtpTransceiver
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import com.shepeliev.webrtckmp.TrackEvent
import com.shepeliev.webrtckmp.onTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import media.DtlsRole2
import media.EncodingSummary
import media.Options
import media.RtpNegotiation
import media.SctpCapabilities
import media.SessionDescription
import media.StreamCount
import media.TransportDirection
import rtp.LocalRtpParameters
import rtp.Logger2
import rtp.RtpCapabilities
import rtp.RtpMediaType
import rtp.SdpTypeParser
import sdp.SdpUtils

/**
 * One handler serves a single direction, fixed by run; until then direction is null
 * and every ensure check throws. session is the local PeerConnection, and peerConnection builds
 * the remote SDP.
 */
class UnifiedPlan(private val logger: Logger2) : SignalingClient(){

    private var direction: TransportDirection? = null
    private var peerConnection: RemoteSdp? = null
    /**
     * DTLS role the local side takes, set in run as the opposite of the remote role; it stays null
     * when the remote role is auto, and runSetupTransport then falls back to client.
     */
    private var role: DtlsRole2? = null
    private var session: PeerConnection? = null
    private var connected: Boolean = false
    @Volatile
    private var remoteStream: MediaStream? = null
    /**
     * Owns the coroutine that collects onTrack; it is cancelled in close and before run creates a
     * new one.
     */
    private var trackScope: CoroutineScope? = null
    /**
     * Per-kind templates filled in run; send edits a copy() of an entry and reassigns its codecs,
     * so the stored template keeps its own codec list.
     */
    private var sendParameters: Map<RtpMediaType, LocalRtpParameters> = mutableMapOf()
    private var sendingRemoteParameters: Map<RtpMediaType, LocalRtpParameters> = mutableMapOf()
    /**
     * Keyed by localId, which is the transceiver's mid in both send and receive.
     */
    private val transceivers = hashMapOf<String, RtpTransceiver>()
    private var _name: String = "Unified plan handler"

    private fun ensureRecvDirection() {
        if (direction != TransportDirection.recv) {
            throw Exception("method can just be called for handlers with recv direction")
        }
    }

    private fun ensureSendDirection() {
        if (direction != TransportDirection.send) {
            throw Exception("method can just be called for handlers with send direction")
        }
    }

    /**
     * Uses the given parsed SDP, or else parses the session's current local description, where
     * requireNotNull throws if there is none yet. It extracts the DTLS parameters, stamps them
     * with the local role, and gives RemoteSdp the opposite role. For example, a local client
     * makes the remote side server.
     */
    private suspend fun runSetupTransport(role: DtlsRole2, sessionDescription: SessionDescription?) {
        var desc = sessionDescription ?: SdpUtils.parseSdp(requireNotNull(session?.localDescription?.sdp))
        val dtls = SdpConverter.extractDtlsParameters(desc)
        dtls.role = role
        // Any role other than client or server, such as auto, makes the remote side client.
        peerConnection?.setRole(role = when(role) {
            DtlsRole2.client -> DtlsRole2.server
            DtlsRole2.server -> DtlsRole2.client
            else -> DtlsRole2.client
        })


        // connected is set only after this emit returns, so if emit throws, the next send or
        // receive runs the setup again.
        eventFlow.emit(Options("@connect", mapOf("dtlsParameters" to dtls)))

        connected = true
    }

    /**
     * Only the collector scope and the PeerConnection are torn down; Error thrown by close is
     * swallowed, and direction, transceivers and connected are left as they are.
     */
    override suspend fun close() {
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: close()")
        trackScope?.cancel()
        trackScope = null
        session?.let {
            try {
                it.close()
            }catch (error: Error){

            }
        }
    }

    /**
     * Builds a throwaway PeerConnection with one audio and one video transceiver and parses codecs
     * and extensions from its offer. The direction is RecvOnly only for recv handlers; otherwise,
     * including before run, it is SendOnly. The finally block closes the connection even when
     * parsing throws.
     */
    override suspend fun getRtpCapabilities(): RtpCapabilities {
        val pc = PeerConnection(RtcConfiguration(
            bundlePolicy = BundlePolicy.MaxBundle,
            iceTransportPolicy = IceTransportPolicy.All,
            rtcpMuxPolicy = RtcpMuxPolicy.Require
        ))
        try{
            val dir = if(direction == TransportDirection.recv) {
                RtpTransceiverDirection.RecvOnly
            }else {
                RtpTransceiverDirection.SendOnly
            }

            pc.addTransceiver(null, MediaStreamTrackKind.Audio,
                RtpTransceiverInit(dir,
                    emptyList(),
                    emptyList()))
            pc.addTransceiver(null, MediaStreamTrackKind.Video,
                RtpTransceiverInit(dir,
                    emptyList(),
                    emptyList()))

            val offer = pc.createOffer(OfferAnswerOptions())

            val desc = SdpUtils.parseSdp(requireNotNull(offer.sdp))


            return SdpConverter.parseRtpParameters(desc)
        }finally {
            try {
                pc.close()
            }catch (inner_error: Error){

            }
        }

    }

    override suspend fun getTransportCapabilities(): SctpCapabilities {
        // Fixed SCTP stream counts of 1024 in each direction; nothing is queried from the
        // connection.
        return SctpCapabilities(StreamCount(numMIS = 1024, maxNumerOfOutGoingStreams = 1024))
    }

    /**
     * Throws unless this is a recv handler and localId is stored; returns null when there is no
     * session.
     */
    override suspend fun getReceiverStats(localId: String): RtcStatsReport? {
        ensureRecvDirection()
        val transceiver = transceivers.get(localId) ?: throw Exception("associated RTCRtpTransceiver not found")

        return session?.getStats(transceiver.receiver)
    }

    override suspend fun getSenderStats(localId: String): RtcStatsReport? {
        ensureSendDirection()
        val transceiver = transceivers.get(localId) ?: throw Exception("associated RTCRtpTransceiver not found")
        return session?.getStats(transceiver.sender)


    }

    /**
     * Wraps the whole-connection report in a list, or returns an empty list when there is no
     * session yet.
     */
    override suspend fun getTransportStats(): List<RtcStatsReport> {
        val stats  = session?.getStats()
        if (stats != null) {
           return listOf(stats)
        }
        return emptyList()
    }

    /**
     * The remote side offers here: RemoteSdp gains a section for the producer, the session applies
     * that offer and answers, and the Opus fmtp from the producer's parameters is merged into the
     * answer before it is applied locally.
     */
    override suspend fun receive(info: ProducerInfo): TrackBinding {
        ensureRecvDirection()
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: receive() [trackId:${info.trackId}, kind:${RtpMediaType.nameOf(
            info.kind
        )}]");
        // Without a mid, the id is the current map size; with two stored transceivers the new one
        // gets "2".
        val localId = info.rtpParameters.mid ?: transceivers.size.toString()
        peerConnection?.let {
            // The producer's parameters must carry rtcp; requireNotNull throws otherwise.
            val rtcp = requireNotNull(info.rtpParameters.rtcp)
            it.addMedia(localId, info.kind, info.rtpParameters, rtcp.cname, info.trackId)
        }
        val offer = com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("offer"), peerConnection!!.getSdp())

        session?.setRemoteDescription(offer)
        val answer = session?.createAnswer(OfferAnswerOptions())
        val desc = SdpUtils.parseSdp(requireNotNull(answer!!.sdp))
        // The answer must contain a section whose mid equals localId, otherwise !! throws.
        val mediaObj = desc.media.find { it.mid == localId }!!
        SdpConverter.mergeOpusFmtp(info.rtpParameters, mediaObj)

        val answerDescription = com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("answer"),
            SdpUtils.toSdpString(desc))
        // The first receive emits "@connect" from the merged answer before it becomes the local
        // description.
        if (!connected){
            runSetupTransport(role = this.role ?: DtlsRole2.client, sessionDescription = desc)
        }
        session?.setLocalDescription(answerDescription)
        val transceivers = session?.getTransceivers()
        val  transceiver = transceivers?.find { it.mid == localId } ?: throw Exception("new RTCRtpTransceiver not found")
        // Every stored entry is swapped for the object the session now reports under the same mid;
        // entries whose mid no longer appears keep their old object.
        for (item in this.transceivers.keys){
            val newtransceiver = transceivers?.find { it.mid == item }
            if (newtransceiver != null){
                this.transceivers.put(item, newtransceiver)
            }
        }
        this.transceivers.put(localId, transceiver)

        // remoteStream is filled only by TrackCollector, so this throws if no track event carrying
        // a stream has arrived yet.
        val stream = remoteStream ?: throw Exception("Stream not found")

        return TrackBinding(localId = localId, track = requireNotNull(transceiver.receiver.track), receiver = transceiver.receiver, stream = stream)
    }

    /**
     * Swaps the sender's track in place; no SDP round is run.
     */
    override suspend fun replaceTrack(trackRef: TrackRef) {
        ensureSendDirection()
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: replaceTrack() [localId:${trackRef.localId}, track.id${trackRef.track.id}")
        val transceiver = transceivers[trackRef.localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        // The sender now carries trackRef.track.
        transceiver.sender.replaceTrack(trackRef.track)
    }

    /**
     * Must precede every other call, since it sets direction and creates both the RemoteSdp and
     * the session.
     */
    override suspend fun run(params: TransportParams) {
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: run()")
        direction = params.direction
        peerConnection = RemoteSdp(iceParam = params.iceParameters,
            iceCandidatesArray = params.iceCandidates,
            dtlsParameters = params.dtlsParameters,
            tracksInfo = params.trackInfo)

        // extraOptions must be non-null here; each !! throws NullPointerException otherwise.
        sendParameters = mapOf(
            RtpMediaType.RTCRtpMediaTypeAudio to RtpNegotiation.toSendingRtpParameters(RtpMediaType.RTCRtpMediaTypeAudio, params.extraOptions!!),
            RtpMediaType.RTCRtpMediaTypeVideo to RtpNegotiation.toSendingRtpParameters(RtpMediaType.RTCRtpMediaTypeVideo , params.extraOptions!!)
        )
        sendingRemoteParameters = mapOf(
            RtpMediaType.RTCRtpMediaTypeAudio to RtpNegotiation.toSendingRemoteRtpParameters(RtpMediaType.RTCRtpMediaTypeAudio, params.extraOptions!!),
            RtpMediaType.RTCRtpMediaTypeVideo to RtpNegotiation.toSendingRemoteRtpParameters(RtpMediaType.RTCRtpMediaTypeVideo , params.extraOptions!!)
        )

        // Inverts the remote role: remote server gives local client, remote client gives local
        // server, and auto leaves role null.
        if(params.dtlsParameters.role != DtlsRole2.auto){
            role = if(params.dtlsParameters.role == DtlsRole2.server) DtlsRole2.client else DtlsRole2.server
        }

        // An empty map is replaced by a default that already holds DtlsSrtpKeyAgreement, and the
        // next line appends it again, so the default ends with two such entries. A caller map must
        // hold a List under "optional", or the cast throws.
        val constraints  = (if(params.constraints.isEmpty()) {
                                    mapOf(
                                        "mandatory" to listOf<Map<String, Any>>(),
                                        "optional" to listOf(mapOf("DtlsSrtpKeyAgreement" to true))
                                    )
                             }else params.constraints).toMutableMap()
        constraints["optional"] = (constraints["optional"] as List<Any>) + mapOf("DtlsSrtpKeyAgreement" to true)
        // transportConfig chooses the ICE transport policy and defaults to All.
        val sctpParams = params.transportConfig ?: IceTransportPolicy.All



        session = PeerConnection(RtcConfiguration(bundlePolicy = BundlePolicy.MaxBundle,
            iceServers = params.iceServers,
            iceTransportPolicy = sctpParams,
            rtcpMuxPolicy = RtcpMuxPolicy.Require))

        // Cancelling first keeps a repeated run from leaving two collectors writing remoteStream.
        trackScope?.cancel()
        trackScope = CoroutineScope(Dispatchers.Default).apply {
            launch {
                session!!.onTrack.collect(
                    collector = TrackCollector()
                )
            }
        }

        // A one-time snapshot taken right after creation; any state not listed, such as New or
        // Connected, maps to null and emits nothing.
        val state = when(session?.iceConnectionState){
            IceConnectionState.Checking -> "connecting"
            IceConnectionState.Completed -> "connected"
            IceConnectionState.Failed -> "failed"
            IceConnectionState.Disconnected -> "disconnected"
            IceConnectionState.Closed -> "closed"
            else -> null
        }
        state?.let {
            eventFlow.emit(Options(
                "@connectionstatechange",
                mapOf("state" to state)
            ))
        }


    }

    override suspend fun send(config: ProducerConfig): ConsumerInfo {
        ensureSendDirection()
        val track = config.track

        val kind = track.kind
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: send() [kind:${kind}, track.id:${track.id}")
        // Several encodings get rids r0, r1, r2 in order; a single encoding keeps its own rid.
        if (config.encodings.size > 1) {
            config.encodings.forEachIndexed { idx, encoding ->
                encoding.rid = "r${idx}"
            }
        }
        // The kind is matched by its string form; a kind not in the map leaves these copies null,
        // and the !! on sendParameters further down throws.
        val sendParameters = this.sendParameters[RtpMediaType.parse(kind.toString())]?.copy()
        if (sendParameters != null) {
            sendParameters.codecs = RtpNegotiation.filterCodecs(
                sendParameters.codecs,
                config.rtpSendParameters
            ).toMutableList()
        }
        val sendingRemoteParameters = this.sendingRemoteParameters[RtpMediaType.parse(kind.toString())]?.copy()
        if (sendingRemoteParameters != null) {
            sendingRemoteParameters.codecs = RtpNegotiation.filterCodecs(
                sendingRemoteParameters.codecs,
                config.rtpSendParameters
            ).toMutableList()
        }
        // The next section from RemoteSdp: its index picks the same m-section in local SDPs, and
        // its id tells updateMedia which section to write.
        val section = peerConnection?.getSection()!!


        val transceiver = session?.addTransceiver(
            track,
            kind,
            RtpTransceiverInit(
                RtpTransceiverDirection.SendOnly,
                listOf(config.stream.id),
                config.encodings
            )
        )

        var offer = session!!.createOffer(OfferAnswerOptions())
        val offerDesc = SdpUtils.parseSdp(offer.sdp)
        if (!connected) {
            runSetupTransport(role ?: DtlsRole2.client, offerDesc)
        }

        val encodingSummary = EncodingSummary.fromEncodings(config.encodings)
        var legacySimulcast = false

        // When one encoding is given but its summary counts more than one and the first codec is
        // VP9, SSRCs for that many layers are added to the section. For example, a count of 3
        // calls addSimulcastSsrcs(media, 3).
        if (config.encodings.size == 1 && encodingSummary.numEncodings > 1) {
            val mimeType = sendParameters!!.codecs.first().mimeType
            val normalizedMime = mimeType?.lowercase()
            if (normalizedMime == "video/vp9") {
                logger.log("MEDIASOUP: Handlers/UnifiedPlan: send() | enabling legacy simulcast for VP9 SVC")
                val simulcastDesc = SdpUtils.parseSdp(offer.sdp)
                val media = simulcastDesc.media[section.index]
                SimulcastSdp.addSimulcastSsrcs(media, encodingSummary.numEncodings)
                offer = com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("offer"), SdpUtils.toSdpString(simulcastDesc))
                legacySimulcast = true
            }
        }

        // The offer, munged or not, is parsed and re-serialized before it becomes the local
        // description.
        session?.setLocalDescription(com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("offer"), SdpUtils.toSdpString(SdpUtils.parseSdp(offer.sdp))))
        // The mid is read only after setLocalDescription, and !! throws if it is still absent.
        val mid = transceiver?.mid!!

        sendParameters!!.mid = mid
        val sendDesc = SdpUtils.parseSdp(session!!.localDescription!!.sdp)
        val mediaObj = sendDesc.media[section.index]
        sendParameters.rtcp?.cname = SdpConverter.getCname(mediaObj)
        // With no encodings, the FID groups from the SDP are used and the first is given scale
        // 1.0. With one, the caller's encoding replaces the first group, and under legacy
        // simulcast only that one is kept. With several, the caller's list is used as given.
        if (config.encodings.isEmpty()) {
            sendParameters.encodings = SimulcastSdp.getFidGroups(mediaObj)
            sendParameters.encodings!![0].scaleResolutionDownBy = 1.0
        }else if(config.encodings.size == 1) {
            val encodings = SimulcastSdp.getFidGroups(mediaObj).toMutableList()
            encodings[0] = config.encodings[0]
            sendParameters.encodings = if(legacySimulcast) mutableListOf(encodings[0]) else encodings
        }else {
            sendParameters.encodings = config.encodings
        }
        // RemoteSdp writes the answer section from the local media and the filtered remote
        // parameters, and that SDP is then applied as the remote answer.
        peerConnection?.let {
            val streamParam = config.streamParameters
            it.updateMedia(mediaObj, section.id, sendParameters, sendingRemoteParameters, null, true)
        }

        session?.setRemoteDescription(com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("answer"), peerConnection!!.getSdp()))
        // Stored under the mid that is also returned as localId, so the later lookups find it.
        transceivers[mid] = transceiver!!

        return ConsumerInfo(localId = mid, rtpParameters = sendParameters, rtpSender = transceiver.sender)
    }

    /**
     * priority is read as the highest spatial layer to keep: encodings 0 through priority stay
     * active. For example, priority 1 with three encodings leaves the first two on and turns the
     * third off.
     */
    override suspend fun setMaxSpatialLayer(consumerRef: ConsumerRef) {
        ensureSendDirection()
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: setMaxSpatialLayer() [localId:${consumerRef.localId}, spatialLayer:${consumerRef.priority}")
        val transceiver = transceivers[consumerRef.localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        val parameters = transceiver.sender.parameters
        parameters.encodings.forEachIndexed { idx, encoding ->
            encoding.active = idx <= consumerRef.priority
        }

        transceiver.sender.setParameters(parameters)
    }

    /**
     * Reads the sender's current parameters and applies them back through setParameters;
     * dataChannelRef.params shows up only in the log line.
     */
    override suspend fun setRtpEncodingParameters(dataChannelRef: DataChannelRef) {
        ensureSendDirection()
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: setRtpEncodingParameters() [localId:${dataChannelRef.localId}, params:${dataChannelRef.params}]")
        val transceiver = transceivers[dataChannelRef.localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        val parameters = transceiver.sender.parameters

        // every encoding is left as it is
        parameters.encodings.forEachIndexed { _, _ ->
        }

        transceiver.sender.setParameters(parameters)

        transceiver.sender.setParameters(parameters)
    }

    /**
     * The remote side offers again with the section closed, then the local answer is applied, and
     * only then is the map entry dropped.
     */
    override suspend fun stopReceiving(localId: String) {
        ensureRecvDirection()
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: stopReceiving() [localId:${localId}")
        val transceiver = transceivers[localId] ?: throw Exception("associated RTCRtpTransceiveer not found")


        peerConnection?.closeSection(transceiver.mid)

        val offer = com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("offer"), peerConnection!!.getSdp())

        session?.setRemoteDescription(offer)

        val answer = session!!.createAnswer(OfferAnswerOptions())

        session?.setLocalDescription(answer)
        transceivers.remove(localId)
    }

    /**
     * For these two reasons the method returns before the direction check, so it succeeds on any
     * handler and keeps the map entry.
     */
    override suspend fun stopSending(localId: String, reason: String?) {
        if (reason == "transport closed" || reason == "disconnection cleanup"){
            // no per-track teardown for these close reasons
            return
        }
        ensureSendDirection()
        logger.log("MEDIASOUP: Handlers/UnifiedPlan: stopSending() [localId:${localId}]")
        val transceiver = transceivers[localId] ?: throw Exception("associated RTCRtpTransceiver not found")
        transceiver.sender.replaceTrack(null)
        session?.removeTrack(transceiver.sender)


        // The transceiver is stopped only when RemoteSdp reports that the section was closed.
        if (peerConnection?.closeSection(transceiver.mid) == true) {
            transceiver.stop()
        }
        // Here the local side offers and RemoteSdp answers, the reverse of stopReceiving.
        val offer = session!!.createOffer(OfferAnswerOptions())

        session?.setLocalDescription(offer)

        val answer = com.shepeliev.webrtckmp.SessionDescription(SdpTypeParser.parse("answer"), peerConnection!!.getSdp())
        session?.setRemoteDescription(answer)
        transceivers.remove(localId)
    }


    /**
     * Each onTrack event overwrites remoteStream with the last stream it lists; an event with no
     * streams leaves the previous value.
     */
    private inner class TrackCollector : FlowCollector<TrackEvent> {
        suspend fun collectTracks(track: TrackEvent) {
            for (stream in track.streams) {
                remoteStream = stream
            }
        }

        override suspend fun emit(value: TrackEvent) {
            collectTracks(value)
        }
    }
}
