// Part of the backend stand-in: the media server's end of a client's consuming transport. It is a peer
// connection of the WebRTC engine stand-in (so both ends live in this process and are paired by ICE
// credentials), answers the client's transport offer, opens the "negotiation" data channel, and offers the
// tracks of consumed producers on it the way the client expects: a chunked "offer" message, answered by an
// "answer" message. No media flows.
package backend

import com.shepeliev.webrtckmp.AudioStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.PeerConnection
import com.shepeliev.webrtckmp.RtpTransceiverDirection
import com.shepeliev.webrtckmp.RtpTransceiverInit
import com.shepeliev.webrtckmp.SessionDescription
import com.shepeliev.webrtckmp.SessionDescriptionType
import com.shepeliev.webrtckmp.VideoStreamTrack
import hive2.DCMessage
import hive2.DCMessageChunked
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

class Subscriber(offer: String) {
    private val pc = PeerConnection()
    private val channel = pc.createDataChannel("negotiation")!!
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The answer to the client's transport offer; setting it pairs the two peer connections. */
    val answer: String = runBlocking {
        pc.setRemoteDescription(SessionDescription(SessionDescriptionType.Offer, offer))
        pc.createAnswer(OfferAnswerOptions()).also { pc.setLocalDescription(it) }.sdp
    }

    init {
        // The client's answers are short, so they come as one plain message rather than in chunks.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            channel.onMessage.collect { bytes ->
                val message = runCatching { Json.decodeFromString(DCMessage.serializer(), bytes.decodeToString()) }.getOrNull()
                val sdp = message?.takeIf { it.type == "answer" }?.payload?.get("sdp")?.jsonPrimitive?.content ?: return@collect
                synchronized(pc) { runBlocking { pc.setRemoteDescription(SessionDescription(SessionDescriptionType.Answer, sdp)) } }
            }
        }
    }

    /** Adds one sending track per producer, under the producer's track and stream ids, and offers them. */
    fun offer(producers: List<Producer>): Unit = synchronized(pc) {
        if (producers.isEmpty()) return
        for (p in producers) {
            val kind = if (p.kind == "video") MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio
            val track = if (kind == MediaStreamTrackKind.Video) VideoStreamTrack(p.trackId) else AudioStreamTrack(p.trackId)
            pc.addTransceiver(track, kind, RtpTransceiverInit(RtpTransceiverDirection.SendOnly, listOf(p.streamId)))
        }
        val offer = runBlocking { pc.createOffer(OfferAnswerOptions()).also { pc.setLocalDescription(it) } }
        val message = Json.encodeToString(DCMessage.serializer(),
            DCMessage("offer", mapOf("type" to JsonPrimitive("offer"), "sdp" to JsonPrimitive(offer.sdp))))
        channel.send(Json.encodeToString(DCMessageChunked.serializer(), DCMessageChunked(Rooms.newId(), 1, 0, message)).encodeToByteArray())
        Unit
    }

    fun close() {
        scope.cancel()
        pc.close()
    }
}
