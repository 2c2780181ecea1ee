/*
 * Wraps a sent media track with its sender, RTP parameters and pause and stop options, and handles
 * its one-way closing. Both close and transportClosed mark the producer closed, optionally stop
 * the track, then emit an "@close" event with a reason on the events flow. A second call of either
 * returns early. getStats asks the signaling client for stats by local id and refuses once closed.
 */
package media

import kotlinx.coroutines.flow.MutableSharedFlow
import rtp.LocalRtpParameters
import rtp.Logger2
import app.signaling.SignalingClient
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtcStatsReport
import com.shepeliev.webrtckmp.RtpSender

class Producer(
  val id: String,
  val localID: String,
  var closed: Boolean = false,
  private var rtpSender: RtpSender?,
  private var track: MediaStreamTrack,
  private val rtpParameters: LocalRtpParameters,
  private val stopTracks: Boolean,
  private val disableTrackOnPause: Boolean,
  private val zeroRtpOnPause: Boolean,
  private val appData: Map<String, Any>,
  private val stream: MediaStream,
  private val source: String,
  private var paused: Boolean = disableTrackOnPause && !(track.enabled),
  private val logger: Logger2,
  private val handler: SignalingClient
) {

  /**
   * With no replay or buffer, an event emitted while nobody collects is lost, and emit waits for
   * every active collector.
   */
  val events = MutableSharedFlow<Options>()

  /**
   * Construction fails with IllegalArgumentException if the track reports no kind.
   */
  private val trackKind: MediaStreamTrackKind = requireNotNull(track.kind)

  private var cachedIndex: Int? = null

  /**
   * The closed flag is set before the suspending emit, so a repeated close during emission returns
   * early; a null reason is sent as an empty string.
   */
  suspend fun close(reason: String? = null) {
    if (closed) return

    logger.log("MEDIASOUP: Producer: close()")

    closed = true
    stopTrackIfNeeded()

    events.emit(Options("@close", mapOf("reason" to (reason ?: ""))))
  }

  /**
   * Any exception from stop is swallowed, so closing still goes on to emit its event.
   */
  private suspend fun stopTrackIfNeeded() {
    try {
      if (stopTracks) track.stop()
    } catch (error: Exception) {
      // Failures while stopping the track are ignored.
    }
  }

  /**
   * Throws a plain Exception once closed; otherwise the signaling client looks stats up by
   * localID.
   */
  suspend fun getStats(): RtcStatsReport? {
    if (closed) throw Exception("closed")
    return handler.getSenderStats(localID);
  }

  /**
   * Follows the same steps as close with a fixed reason, without calling close itself.
   */
  suspend fun transportClosed() {
    if (closed) return

    logger.log("MEDIASOUP: Producer: transportClosed()")

    closed = true
    stopTrackIfNeeded()
    events.emit(Options("@close", mapOf("reason" to "transport closed")))
  }

  /**
   * Compares every field except logger and handler; because closed and paused are mutable, two
   * producers can stop being equal over time.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true

    return other is Producer &&
      other.id == id &&
      other.localID == localID &&
      other.closed == closed &&
      other.rtpSender == rtpSender &&
      other.track == track &&
      other.trackKind == trackKind &&
      other.rtpParameters == rtpParameters &&
      other.paused == paused &&
      other.cachedIndex == cachedIndex &&
      other.stopTracks == stopTracks &&
      other.disableTrackOnPause == disableTrackOnPause &&
      other.zeroRtpOnPause == zeroRtpOnPause &&
      other.appData == appData &&
      other.stream == stream &&
      other.source == source
  }

  /**
   * XORs the fields equals compares, so equal producers hash alike; since closed is included, the
   * hash changes when a producer closes.
   */
  override fun hashCode() =
    id.hashCode() xor
      localID.hashCode() xor
      closed.hashCode() xor
      rtpSender.hashCode() xor
      track.hashCode() xor
      trackKind.hashCode() xor
      rtpParameters.hashCode() xor
      paused.hashCode() xor
      cachedIndex.hashCode() xor
      stopTracks.hashCode() xor
      disableTrackOnPause.hashCode() xor
      zeroRtpOnPause.hashCode() xor
      appData.hashCode() xor
      stream.hashCode() xor source.hashCode()

  /**
   * Prints logger and handler, which equals ignores, but leaves out trackKind and cachedIndex.
   */
  override fun toString(): String {
    return ("Producer(id=" + id + ", localID=" + localID + ", closed=" + closed + ", " +
      "rtpSender=" + rtpSender + ", track=" + track + ", rtpParameters=" + rtpParameters + ", " +
      "stopTracks=" + stopTracks +
      ", disableTrackOnPause=" + disableTrackOnPause + ", zeroRtpOnPause=" + zeroRtpOnPause + ", " +
      "appData=" + appData +
      ", stream=" + stream + ", source=" + source + ", paused=" + paused + ", " +
      "logger=" + logger +
      ", handler=" + handler + ")")
  }
}
