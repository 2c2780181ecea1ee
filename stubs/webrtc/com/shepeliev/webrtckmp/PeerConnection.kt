// Stand-in of the WebRTC engine (com.shepeliev:webrtc-kmp): a peer connection that keeps its transceivers,
// tracks and data channels and writes real SDP offers and answers from that state. ICE "connects" as soon
// as both descriptions are set; remote offers create receivers and fire track events. No media flows.
package com.shepeliev.webrtckmp

import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

enum class BundlePolicy { Balanced, MaxBundle, MaxCompat }

enum class RtcpMuxPolicy { Negotiate, Require }

enum class IceTransportPolicy { None, Relay, NoHost, All }

enum class IceConnectionState { New, Checking, Connected, Completed, Failed, Disconnected, Closed }

enum class IceGatheringState { New, Gathering, Complete }

enum class SignalingState { Stable, HaveLocalOffer, HaveRemoteOffer, Closed }

enum class SessionDescriptionType { Offer, Pranswer, Answer, Rollback }

class SessionDescription(val type: SessionDescriptionType, val sdp: String) {
    override fun toString() = "SessionDescription(type=$type, sdp=$sdp)"
}

class IceServer(val urls: List<String>, val username: String = "", val credential: String = "")

class IceCandidate(val sdpMid: String, val sdpMLineIndex: Int, val candidate: String)

class RtcConfiguration(
    val bundlePolicy: BundlePolicy = BundlePolicy.Balanced,
    val iceServers: List<IceServer> = emptyList(),
    val iceTransportPolicy: IceTransportPolicy = IceTransportPolicy.All,
    val rtcpMuxPolicy: RtcpMuxPolicy = RtcpMuxPolicy.Require,
)

class OfferAnswerOptions(
    val iceRestart: Boolean = false,
    val offerToReceiveAudio: Boolean? = null,
    val offerToReceiveVideo: Boolean? = null,
    val voiceActivityDetection: Boolean = true,
)

/**
 * The configuration is kept but never read, so ICE servers and the bundle, transport and RTCP mux
 * policies change nothing here. The library hands them to the native engine.
 */
class PeerConnection(val configuration: RtcConfiguration = RtcConfiguration()) {
    private val sessionId = Random.nextLong(1, Long.MAX_VALUE)
    private var sessionVersion = 1
    private val iceUfrag = token(8)
    private val icePwd = token(24)
    private val cname = token(16)
    /**
     * The fingerprint is 32 random bytes rather than the hash of a DTLS certificate, as it is in
     * the library, and no DTLS handshake ever checks it.
     */
    private val fingerprint = (1..32).joinToString(":") { "%02X".format(Random.nextInt(256)) }
    private val transceivers = mutableListOf<RtpTransceiver>()
    private val channels = mutableListOf<DataChannel>()
    private var dataMid: String? = null
    private var remoteHasData = false
    private val mids = mutableListOf<String>()
    private var nextMid = 0
    private var peer: PeerConnection? = null

    init {
        connections[iceUfrag] = java.lang.ref.WeakReference(this)
    }

    internal val iceConnectionStates = MutableSharedFlow<IceConnectionState>(extraBufferCapacity = 64)
    internal val iceGatheringStates = MutableSharedFlow<IceGatheringState>(extraBufferCapacity = 64)
    internal val iceCandidates = MutableSharedFlow<IceCandidate>(extraBufferCapacity = 64)
    internal val negotiationNeeded = MutableSharedFlow<Unit>(extraBufferCapacity = 64)
    internal val dataChannelEvents = MutableSharedFlow<DataChannel>(extraBufferCapacity = 64)
    internal val trackEvents = MutableSharedFlow<TrackEvent>(extraBufferCapacity = 64)

    var localDescription: SessionDescription? = null
        private set
    var remoteDescription: SessionDescription? = null
        private set
    var signalingState = SignalingState.Stable
        private set
    var iceConnectionState = IceConnectionState.New
        private set
    var iceGatheringState = IceGatheringState.New
        private set

    fun getTransceivers(): List<RtpTransceiver> = transceivers.toList()

    fun createDataChannel(label: String): DataChannel? {
        val channel = DataChannel(label, channels.size * 2)
        channels.add(channel)
        negotiationNeeded.tryEmit(Unit)
        return channel
    }

    fun addTransceiver(track: MediaStreamTrack?, kind: MediaStreamTrackKind, init: RtpTransceiverInit = RtpTransceiverInit()): RtpTransceiver {
        val receiverTrack = if (kind == MediaStreamTrackKind.Audio) AudioStreamTrack() else VideoStreamTrack()
        val transceiver = RtpTransceiver(kind, init.direction, RtpSender(track, init.sendEncodings), RtpReceiver(receiverTrack), init.streamIds)
        transceivers.add(transceiver)
        negotiationNeeded.tryEmit(Unit)
        return transceiver
    }

    fun removeTrack(sender: RtpSender): Boolean {
        val transceiver = transceivers.firstOrNull { it.sender === sender } ?: return false
        sender.replaceTrack(null)
        transceiver.direction = when (transceiver.direction) {
            RtpTransceiverDirection.SendRecv -> RtpTransceiverDirection.RecvOnly
            RtpTransceiverDirection.SendOnly -> RtpTransceiverDirection.Inactive
            else -> transceiver.direction
        }
        negotiationNeeded.tryEmit(Unit)
        return true
    }

    /**
     * options is ignored here, so iceRestart and the offerToReceive flags change nothing, unlike
     * the library, which passes them to the native engine. Codecs and header extensions always
     * come from the fixed CODECS and EXTENSIONS lists, not from what the device supports.
     */
    suspend fun createOffer(options: OfferAnswerOptions): SessionDescription {
        for (t in transceivers.toList()) if (t.mid == null && !t.stopped) t.mid = newMid().also { mid ->
            // A section closed by a stopped transceiver is taken over, keeping its place.
            val closed = transceivers.firstOrNull { it.stopped && it.mid != null && it.currentDirection == RtpTransceiverDirection.Inactive }
            if (closed != null) {
                mids.remove(mid)
                mids[mids.indexOf(closed.mid)] = mid
                transceivers.remove(closed)
            }
        }
        if (channels.isNotEmpty() && dataMid == null) dataMid = newMid()
        val sections = mids.map { mid ->
            if (mid == dataMid) dataSection(mid, "actpass")
            else transceivers.last { it.mid == mid }.let { t ->
                mediaSection(t, RemoteSection(t.kind.name.lowercase(), 9, direction = "recvonly"), "actpass", offer = true)
            }
        }
        return SessionDescription(SessionDescriptionType.Offer, session(sections))
    }

    suspend fun createAnswer(options: OfferAnswerOptions): SessionDescription {
        val remote = parseSdp(requireNotNull(remoteDescription) { "no remote offer" }.sdp)
        val sections = remote.map { r ->
            if (r.kind == "application") dataSection(r.mid, "active", r.port)
            else mediaSection(transceivers.last { it.mid == r.mid }, r, "active", offer = false)
        }
        return SessionDescription(SessionDescriptionType.Answer, session(sections))
    }

    /**
     * Neither this setter nor setRemoteDescription checks the description type against the
     * signaling state, unlike the library, which rejects a description that doesn't fit. Gathering
     * here yields one fixed loopback host candidate at once and then completes, instead of real
     * candidates found over time.
     */
    suspend fun setLocalDescription(description: SessionDescription) {
        localDescription = description
        signalingState = if (description.type == SessionDescriptionType.Offer) SignalingState.HaveLocalOffer else SignalingState.Stable
        if (description.type == SessionDescriptionType.Answer) applyDirections(parseSdp(description.sdp))
        if (iceGatheringState == IceGatheringState.New) {
            setGathering(IceGatheringState.Gathering)
            iceCandidates.tryEmit(IceCandidate(mids.firstOrNull() ?: "0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"))
            setGathering(IceGatheringState.Complete)
        }
        connectIfReady()
    }

    suspend fun setRemoteDescription(description: SessionDescription) {
        val remote = parseSdp(description.sdp)
        remoteDescription = description
        remoteHasData = remote.any { it.kind == "application" && it.port != 0 }
        if (description.type == SessionDescriptionType.Offer) {
            signalingState = SignalingState.HaveRemoteOffer
            for (r in remote) {
                if (r.mid !in mids) { mids.add(r.mid); nextMid = maxOf(nextMid, (r.mid.toIntOrNull() ?: -1) + 1) }
                if (r.kind == "application") { dataMid = r.mid; continue }
                val existing = transceivers.lastOrNull { it.mid == r.mid }
                if (existing != null && (!existing.stopped || r.port == 0)) {
                    if (r.port == 0 || r.direction == "recvonly" || r.direction == "inactive") existing.receiver.track?.stop()
                    continue
                }
                val trackId = r.msidTrack ?: java.util.UUID.randomUUID().toString()
                val kind = if (r.kind == "audio") MediaStreamTrackKind.Audio else MediaStreamTrackKind.Video
                val track = if (kind == MediaStreamTrackKind.Audio) AudioStreamTrack(trackId) else VideoStreamTrack(trackId)
                val streams = listOfNotNull(r.msidStream).map { id -> MediaStream(id).also { it.addTrack(track) } }
                val transceiver = RtpTransceiver(kind, RtpTransceiverDirection.RecvOnly, RtpSender(null, emptyList()), RtpReceiver(track), emptyList())
                transceiver.mid = r.mid
                transceivers.add(transceiver)
                if (r.port == 0) transceiver.stop() else if (r.direction == "sendonly" || r.direction == "sendrecv") {
                    trackEvents.tryEmit(TrackEvent(transceiver.receiver, streams, track, transceiver))
                }
            }
        } else {
            signalingState = SignalingState.Stable
            applyDirections(remote.map { it.copy(direction = reverse(it.direction)) })
        }
        connectIfReady()
    }

    suspend fun getStats(): RtcStatsReport = report(transceivers)

    suspend fun getStats(sender: RtpSender): RtcStatsReport = report(transceivers.filter { it.sender === sender })

    suspend fun getStats(receiver: RtpReceiver): RtcStatsReport = report(transceivers.filter { it.receiver === receiver })

    fun close() {
        if (signalingState == SignalingState.Closed) return
        signalingState = SignalingState.Closed
        transceivers.forEach { it.stop(); it.receiver.track?.stop() }
        channels.forEach { it.close() }
        connections.remove(iceUfrag)
        iceConnectionState = IceConnectionState.Closed
        iceConnectionStates.tryEmit(IceConnectionState.Closed)
    }

    private fun newMid(): String {
        while (nextMid.toString() in mids) nextMid++
        return nextMid++.toString().also { mids.add(it) }
    }

    private fun setGathering(state: IceGatheringState) {
        iceGatheringState = state
        iceGatheringStates.tryEmit(state)
    }

    private fun connectIfReady() {
        if (localDescription == null || remoteDescription == null) return
        // ICE goes from New through Checking to Connected the moment both descriptions are set,
        // with no connectivity check. In the library it reaches Connected only once the native
        // engine finds a working candidate pair. Here it never reaches Completed, Failed or
        // Disconnected, only Closed on close.
        if (iceConnectionState == IceConnectionState.New) {
            for (state in listOf(IceConnectionState.Checking, IceConnectionState.Connected)) {
                iceConnectionState = state
                iceConnectionStates.tryEmit(state)
            }
        }
        // Channels open as soon as the remote SDP has an application section with a nonzero port,
        // with no SCTP association behind them. In the library they open only once the SCTP
        // transport is up.
        if (remoteHasData) channels.forEach { it.markOpen() }
        // A peer connection of this process whose ICE credentials the remote SDP names is the
        // other end: data channels are paired with it by label.
        val remoteUfrag = Regex("a=ice-ufrag:(\\S+)").find(remoteDescription!!.sdp)?.groupValues?.get(1)
        // The other end is skipped when it is already paired with a different connection. Without
        // a match in this process, a channel's send still returns true, but the data reaches no
        // one.
        val other = remoteUfrag?.let { connections[it]?.get() }?.takeIf { it.peer == null || it.peer === this } ?: return
        peer = other
        other.peer = this
        channels.toList().forEach { it.pair(other.channelFor(it.label)) }
        other.channels.toList().forEach { it.pair(channelFor(it.label)) }
    }

    /** This side's channel of [label]; one the remote end opened is announced on onDataChannel. */
    private fun channelFor(label: String): DataChannel = channels.firstOrNull { it.label == label }
        ?: DataChannel(label, channels.size * 2 + 1).also {
            channels.add(it)
            it.markOpen()
            dataChannelEvents.tryEmit(it)
        }

    private fun applyDirections(sections: List<RemoteSection>) {
        for (s in sections) {
            val t = transceivers.lastOrNull { it.mid == s.mid } ?: continue
            t.currentDirection = if (s.port == 0) RtpTransceiverDirection.Inactive else when (s.direction) {
                "sendrecv" -> RtpTransceiverDirection.SendRecv
                "sendonly" -> RtpTransceiverDirection.SendOnly
                "recvonly" -> RtpTransceiverDirection.RecvOnly
                else -> RtpTransceiverDirection.Inactive
            }
        }
    }

    /**
     * Stats are made up from the transceivers: packet and byte counts are always 0, and the
     * transport id is always "T01". dtlsState reads "connected" only while ICE is Connected, so
     * none of it reflects traffic the way the library's native report does.
     */
    private fun report(list: List<RtpTransceiver>): RtcStatsReport {
        val now = System.currentTimeMillis() * 1000
        val stats = list.filter { it.mid != null }.flatMap { t ->
            val kind = t.kind.name.lowercase()
            listOfNotNull(
                t.sender.track?.let { RtcStats(now, "outbound-rtp", "OT${t.mid}", mapOf("ssrc" to t.sender.ssrc, "kind" to kind, "mid" to t.mid, "packetsSent" to 0, "bytesSent" to 0)) },
                if (t.sender.track == null) RtcStats(now, "inbound-rtp", "IT${t.mid}", mapOf("kind" to kind, "mid" to t.mid, "trackIdentifier" to t.receiver.track?.id, "packetsReceived" to 0, "bytesReceived" to 0)) else null,
            )
        } + RtcStats(now, "transport", "T01", mapOf("dtlsState" to if (iceConnectionState == IceConnectionState.Connected) "connected" else "new"))
        return RtcStatsReport(stats.associateBy { it.id })
    }

    private fun session(sections: List<String>): String {
        val streams = transceivers.filter { it.sender.track != null }.flatMap { it.streamIds }.distinct()
        val bundle = sections.filterNot { Regex("^m=\\w+ 0 ").containsMatchIn(it) }.mapNotNull { Regex("a=mid:(\\S+)").find(it)?.groupValues?.get(1) }
        return buildString {
            append("v=0\r\no=- $sessionId ${sessionVersion++} IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
            if (bundle.isNotEmpty()) append("a=group:BUNDLE ${bundle.joinToString(" ")}\r\n")
            append("a=extmap-allow-mixed\r\n")
            append("a=msid-semantic: WMS ${if (streams.isEmpty()) "*" else streams.joinToString(" ")}\r\n")
            sections.forEach { append(it) }
        }
    }

    private fun transportLines(setup: String) =
        "c=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:$iceUfrag\r\na=ice-pwd:$icePwd\r\n" +
            "a=ice-options:trickle\r\na=fingerprint:sha-256 $fingerprint\r\na=setup:$setup\r\n"

    private fun dataSection(mid: String, setup: String, port: Int = 9) =
        "m=application $port UDP/DTLS/SCTP webrtc-datachannel\r\n" + transportLines(setup) +
            "a=mid:$mid\r\na=sctp-port:5000\r\na=max-message-size:262144\r\n"

    /** One m-section for [t]; in an answer [remote] is the offered section whose codecs are picked from. */
    private fun mediaSection(t: RtpTransceiver, remote: RemoteSection, setup: String, offer: Boolean): String {
        val kind = t.kind.name.lowercase()
        val codecs = if (offer) CODECS.filter { it.kind == kind } else remote.pts.mapNotNull { pt ->
            val name = remote.rtpmap[pt] ?: return@mapNotNull null
            val own = CODECS.firstOrNull { it.kind == kind && it.name.equals(name.substringBefore('/'), true) } ?: return@mapNotNull null
            val fmtp = remote.fmtp[pt]
            val apt = fmtp?.let { Regex("apt=(\\d+)").find(it)?.groupValues?.get(1)?.toInt() }
            if (own.name == "rtx" && apt !in remote.pts) return@mapNotNull null
            Codec(kind, pt, own.name, name.substringAfter('/'), fmtp, own.feedback.filter { it in remote.feedback[pt].orEmpty() })
        }.let { list -> list.filter { c -> c.name != "rtx" || list.any { c.fmtp?.endsWith("apt=${it.pt}") == true } } }
        val extensions = if (offer) EXTENSIONS.filter { kind in it.third } else
            remote.extmap.mapNotNull { (id, uri) -> EXTENSIONS.firstOrNull { it.second == uri && kind in it.third }?.let { Triple(id, uri, kind) } }
        val wantSend = t.direction == RtpTransceiverDirection.SendRecv || t.direction == RtpTransceiverDirection.SendOnly
        val wantRecv = t.direction == RtpTransceiverDirection.SendRecv || t.direction == RtpTransceiverDirection.RecvOnly
        val send = wantSend && t.sender.track != null && (offer || remote.direction == "sendrecv" || remote.direction == "recvonly")
        val recv = wantRecv && (offer || remote.direction == "sendrecv" || remote.direction == "sendonly")
        val direction = when {
            t.stopped -> "inactive"
            send && recv -> "sendrecv"
            send -> "sendonly"
            recv -> "recvonly"
            else -> "inactive"
        }
        val port = if (t.stopped || remote.port == 0) 0 else 9
        val track = t.sender.track
        val stream = t.streamIds.firstOrNull() ?: "-"
        val rids = t.sender.parameters.encodings.mapNotNull { it.rid }.takeIf { it.size > 1 && t.kind == MediaStreamTrackKind.Video }
        return buildString {
            append("m=$kind $port UDP/TLS/RTP/SAVPF ${codecs.joinToString(" ") { it.pt.toString() }}\r\n")
            append(transportLines(setup))
            append("a=mid:${t.mid}\r\n")
            extensions.forEach { append("a=extmap:${it.first} ${it.second}\r\n") }
            append("a=$direction\r\n")
            if (send && track != null) append("a=msid:$stream ${track.id}\r\n")
            append("a=rtcp-mux\r\n")
            if (kind == "video") append("a=rtcp-rsize\r\n")
            for (c in codecs) {
                append("a=rtpmap:${c.pt} ${c.name}/${c.rate}\r\n")
                c.feedback.forEach { append("a=rtcp-fb:${c.pt} $it\r\n") }
                if (c.fmtp != null) append("a=fmtp:${c.pt} ${c.fmtp}\r\n")
            }
            if (send && track != null) {
                if (rids != null) {
                    rids.forEach { append("a=rid:$it send\r\n") }
                    append("a=simulcast:send ${rids.joinToString(";")}\r\n")
                } else {
                    val rtx = kind == "video" && codecs.any { it.name == "rtx" }
                    if (rtx) append("a=ssrc-group:FID ${t.sender.ssrc} ${t.sender.rtxSsrc}\r\n")
                    for (ssrc in listOfNotNull(t.sender.ssrc, t.sender.rtxSsrc.takeIf { rtx })) {
                        append("a=ssrc:$ssrc cname:$cname\r\n")
                        append("a=ssrc:$ssrc msid:$stream ${track.id}\r\n")
                    }
                }
            }
        }
    }

    private class Codec(val kind: String, val pt: Int, val name: String, val rate: String, val fmtp: String?, val feedback: List<String>)

    internal data class RemoteSection(
        val kind: String,
        val port: Int,
        val mid: String = "",
        val direction: String = "sendrecv",
        val pts: List<Int> = emptyList(),
        val rtpmap: Map<Int, String> = emptyMap(),
        val fmtp: Map<Int, String> = emptyMap(),
        val feedback: Map<Int, List<String>> = emptyMap(),
        val extmap: List<Pair<Int, String>> = emptyList(),
        val msidStream: String? = null,
        val msidTrack: String? = null,
    )

    private companion object {
        val connections = java.util.concurrent.ConcurrentHashMap<String, java.lang.ref.WeakReference<PeerConnection>>()
        val FB = listOf("goog-remb", "transport-cc", "ccm fir", "nack", "nack pli")
        val CODECS = listOf(
            Codec("audio", 111, "opus", "48000/2", "minptime=10;useinbandfec=1", listOf("transport-cc")),
            Codec("video", 96, "VP8", "90000", null, FB),
            Codec("video", 97, "rtx", "90000", "apt=96", emptyList()),
            Codec("video", 98, "VP9", "90000", "profile-id=0", FB),
            Codec("video", 99, "rtx", "90000", "apt=98", emptyList()),
            Codec("video", 102, "H264", "90000", "level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f", FB),
            Codec("video", 103, "rtx", "90000", "apt=102", emptyList()),
        )
        val EXTENSIONS = listOf(
            Triple(1, "urn:ietf:params:rtp-hdrext:ssrc-audio-level", "audio"),
            Triple(2, "http://www.webrtc.org/experiments/rtp-hdrext/abs-send-time", "audio video"),
            Triple(3, "http://www.ietf.org/id/draft-holmer-rmcat-transport-wide-cc-extensions-01", "audio video"),
            Triple(4, "urn:ietf:params:rtp-hdrext:sdes:mid", "audio video"),
            Triple(10, "urn:ietf:params:rtp-hdrext:sdes:rtp-stream-id", "video"),
            Triple(11, "urn:ietf:params:rtp-hdrext:sdes:repaired-rtp-stream-id", "video"),
            Triple(13, "urn:3gpp:video-orientation", "video"),
        )

        fun token(n: Int) = (1..n).map { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"[Random.nextInt(62)] }.joinToString("")

        fun reverse(direction: String) = when (direction) {
            "sendonly" -> "recvonly"
            "recvonly" -> "sendonly"
            else -> direction
        }

        /** Reads the m-sections of an SDP: what the engine needs to answer it and to create receivers. */
        fun parseSdp(sdp: String): List<RemoteSection> = sdp.split(Regex("\r?\n(?=m=)")).drop(1).map { block ->
            val lines = block.lines().map { it.trim() }.filter { it.isNotEmpty() }
            val m = lines[0].removePrefix("m=").split(" ")
            val attrs = lines.drop(1).filter { it.startsWith("a=") }.map { it.removePrefix("a=") }
            fun values(name: String) = attrs.filter { it.startsWith("$name:") }.map { it.removePrefix("$name:") }
            fun byPt(name: String) = values(name).associate { it.substringBefore(' ').toInt() to it.substringAfter(' ') }
            val msid = values("msid").firstOrNull()?.split(" ")
                ?: values("ssrc").firstOrNull { it.contains(" msid:") }?.substringAfter(" msid:")?.split(" ")
            RemoteSection(
                kind = m[0],
                port = m[1].toInt(),
                mid = values("mid").firstOrNull() ?: "",
                direction = attrs.firstOrNull { it in listOf("sendrecv", "sendonly", "recvonly", "inactive") } ?: "sendrecv",
                pts = m.drop(3).mapNotNull { it.toIntOrNull() },
                rtpmap = byPt("rtpmap"),
                fmtp = byPt("fmtp"),
                feedback = values("rtcp-fb").groupBy({ it.substringBefore(' ').toIntOrNull() ?: -1 }, { it.substringAfter(' ') }),
                extmap = values("extmap").map { it.substringBefore(' ').substringBefore('/').toInt() to it.substringAfter(' ').substringBefore(' ') },
                msidStream = msid?.getOrNull(0),
                msidTrack = msid?.getOrNull(1),
            )
        }
    }
}

val PeerConnection.onIceConnectionStateChange: Flow<IceConnectionState> get() = iceConnectionStates

val PeerConnection.onIceGatheringStateChange: Flow<IceGatheringState> get() = iceGatheringStates

val PeerConnection.onIceCandidate: Flow<IceCandidate> get() = iceCandidates

val PeerConnection.onNegotiationNeeded: Flow<Unit> get() = negotiationNeeded

val PeerConnection.onDataChannel: Flow<DataChannel> get() = dataChannelEvents

val PeerConnection.onTrack: Flow<TrackEvent> get() = trackEvents
