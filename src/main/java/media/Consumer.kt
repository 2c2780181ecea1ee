/*
 * Holds the client-side state of one consumed media stream: its ids, receiver, track, RTP
 * parameters and stream, plus closed and paused flags. close and transportClosed each move it to
 * closed once, stopping the track and emitting a "@close" event on events. Until then, getStats
 * asks the signaling client for receiver stats keyed by localID. Equality and hashing cover every
 * data field.
 */
package media

import kotlinx.coroutines.flow.MutableSharedFlow
import rtp.LocalRtpParameters
import rtp.Logger2
import app.signaling.SignalingClient
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackState
import com.shepeliev.webrtckmp.RtcStatsReport
import com.shepeliev.webrtckmp.RtpReceiver
import com.shepeliev.webrtckmp.MediaStream

/**
 * paused defaults to the inverse of track.enabled at construction, so a consumer built around a
 * disabled track starts paused.
 */
class Consumer(
    val id: String,
    val localID: String,
    val producerID: String,
    var closed: Boolean = false,
    var rtpReceiver: RtpReceiver?,
    var track: MediaStreamTrack,
    val rtpParameters: LocalRtpParameters,
    val appData:  Map<String, Any?>,
    val stream: MediaStream,
    var peerID: String?,
    var paused: Boolean = !track.enabled,
    private val logger: Logger2,
    private val handler: SignalingClient
) {
    val events: MutableSharedFlow<ConsumerEvent> = MutableSharedFlow()

    // Internal
    private val trackState: MediaStreamTrackState = track.readyState


    suspend fun close() {
        // Returning early when already closed turns repeated calls, or a call after
        // transportClosed, into no-ops, so "@close" is emitted once.
        if (closed) return
        logger.log( "MEDIASOUP: Consumer: close()")
        // closed is set before the suspending emit, so a call that arrives while the event is
        // being delivered returns early.
        closed = true
        closeTrack()
        events.emit(ConsumerEvent("@close"))
    }

    private fun closeTrack() {
        try {
            track.stop()
        } catch (e: Exception) {
        }

    }

    suspend fun getStats(): RtcStatsReport? {
        // Stats are refused once closed; otherwise the result comes straight from the signaling
        // client by localID and may be null.
        if (closed) throw Exception("closed")
        return handler.getReceiverStats(localID)
    }

    /**
     * Performs the same shutdown as close with its own log line; whichever of the two runs first
     * takes effect and the other returns early.
     */
    suspend fun transportClosed() {
        if (closed) return
        logger.log("MEDIASOUP: Consumer: transportClosed()")
        closed = true
        closeTrack()
        events.emit(ConsumerEvent("@close"))
    }


    /**
     * Compares every data field except logger and handler, including the mutable closed, paused,
     * track, rtpReceiver and peerID, so two consumers can stop being equal once one of them
     * closes.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Consumer) {
            when {
                other.id != this.id -> return false
                other.localID != localID -> return false
                other.producerID != producerID -> return false
                other.closed != closed -> return false
                other.rtpReceiver != rtpReceiver -> return false
                other.track != track -> return false
                other.rtpParameters != rtpParameters -> return false
                other.paused != paused -> return false
                other.appData != appData -> return false
                other.stream != stream -> return false
                other.peerID != peerID -> return false
            }
            //same
            return true
        } else
            return false
    }

    /**
     * XOR of the same fields equals compares, with a null receiver or peerID counting as 0, so
     * equal consumers hash alike; the value changes whenever a mutable field such as closed
     * changes.
     */
    override fun hashCode(): Int {
        return id.hashCode() xor
                localID.hashCode() xor
                producerID.hashCode() xor
                closed.hashCode() xor
                (rtpReceiver?.hashCode() ?: 0) xor
                track.hashCode() xor
                rtpParameters.hashCode() xor
                paused.hashCode() xor
                appData.hashCode() xor
                stream.hashCode() xor
                (peerID?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Consumer(id=$id, localID=$localID, producerID=$producerID, closed=$closed, rtpReceiver=$rtpReceiver, track=$track, rtpParameters=$rtpParameters, appData=$appData, stream=$stream, peerID=$peerID, paused=$paused, logger=$logger, handler=$handler)"
    }
}
