/*
 * Wraps one local media track as a producer whose pause, resume, track replacement and close are
 * forwarded to a HiveHandler under the source id and announced as HiveEvent values on events.
 * Three option flags steer the side effects: stopOnError decides whether outgoing tracks are
 * stopped, toggleTrack whether track.enabled follows the paused state, and notifyHive whether
 * pause and resume swap the sent track between null and the current one. A coroutine in the given
 * scope collects each installed track's onEnded and emits "trackended". Once close has run, closed
 * stays true, getStats and replaceTrack throw, and pause and resume do nothing.
 */
package hive2

import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.MediaStreamTrackState
import com.shepeliev.webrtckmp.RtcStatsReport
import hive.handlers.HiveHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import rtp.Logger2

// ============================================================
// Producer Class
// ============================================================

class HiveProducer(
        options: TrackInfo,
        coroutineScope: CoroutineScope,
        logger: Logger2,
) {
    private val scope = coroutineScope
    var closed = false
        private set
    private val logger = logger
    val producerId: String = options.id
    private val sourceId: String = options.localId
    private val hiveClient: HiveHandler = options.handler
    var track: MediaStreamTrack = options.track
        private set
    /**
     * Holds the kind of the track given at construction; it is not updated when replaceTrack
     * installs another track.
     */
    val trackSettings = track.kind
    /**
     * Starts paused only when options.paused is set and options.track.enabled is false.
     */
    var paused: Boolean = options.isPaused && !options.track.enabled
        private set
    private val stopOnError: Boolean = options.isEnabled
    private val toggleTrack: Boolean = options.isPaused
    private val notifyHive: Boolean = options.isClosed
    private val metadata: Map<String, Any?> = options.appData
    private val timeoutMillis: Long? = options.timestamp
    /**
     * Created with no replay or buffer, so an emit with no collector is dropped and, with
     * collectors, suspends until each has received it.
     */
    val events = MutableSharedFlow<HiveEvent>()

    init {
        coroutineScope.launch { collectTrackEnded() }
    }

    /**
     * Stops the current track only when stopOnError is set; a thrown Error is logged instead of
     * propagated.
     */
    private fun stopTrackSafely() {
        try {
            if (this.stopOnError) track.stop()
        } catch (error: Error) {
            this@HiveProducer.logger.error(error.toString())
        }
    }

    private suspend fun collectTrackEnded() {
        track.onEnded.collect { emitTrackEnded() }
    }

    private suspend fun emitTrackEnded() {
        logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "Track ended event")
        events.emit(HiveEvent("trackended"))
    }

    suspend fun close(reason: String?) {
        // Repeat calls return here, so the track is stopped and the close event emitted at most
        // once.
        if (closed) {
            return
        }
        val log =
                logger::info
        log("DyteMediaClient" + ": " + "HiveProducer" + ": " + "close() with reason: " + reason)
        closed = true
        stopTrackSafely()
        // These two reasons emit a bare "close" event and skip hiveClient.stopSending.
        if (reason == "transport closed" || reason == "disconnection cleanup") {
            events.emit(HiveEvent("close"))
            return
        }
        // In every other case the "close" event carries result.offer as offerSdp, result.func as
        // callback, and the reason.
        val result = hiveClient.stopSending(sourceId)
        events.emit(
                HiveEvent("close", mapOf("offerSdp" to result.offer, "callback" to result.func, "reason" to reason))
        )
    }

    fun getMetadata() = metadata

    suspend fun getStats(): RtcStatsReport {
        if (closed) throw IllegalStateException("Producer closed")
        return hiveClient.getSenderStats(sourceId)
    }

    suspend fun pause() {
        logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "pause() for " + producerId)

        // Like resume(), this leaves a closed producer unchanged and emits nothing.
        if (closed) {
            logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "pause(): Producer closed")
            return
        }

        paused = true
        if (toggleTrack) track.enabled = false
        if (notifyHive) hiveClient.replaceTrack(sourceId, null)
        events.emit(HiveEvent("pause"))
    }

    suspend fun replaceTrack(newTrack: MediaStreamTrack) {
        logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "replaceTrack() with " + newTrack.id)

        if (closed) {
            // The rejected track still gets stop() when stopOnError is set, before the exception is
            // thrown.
            if (stopOnError) {
                try {
                    newTrack.stop()
                } catch (error: Error) {
                    logger.error("DyteMediaClient" + ": " + "HiveProducer" + ": " + "error on replaceTrack(): " + error.message)
                }
            }
            throw IllegalStateException("Producer closed")
        }

        // Ended tracks are rejected before the equality check, so passing the current track after
        // it has ended also throws.
        if (newTrack.readyState is MediaStreamTrackState.Ended) throw IllegalStateException("Track ended")

        // An equal track is a no-op, so the current track is not passed to stop().
        if (newTrack == track) {
            logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "replaceTrack(): Same track, ignored")
            return
        }

        // The handler gets the new track unless notifyHive and paused are both set; in that case
        // it keeps the null sent by pause, and a later resume sends the new track.
        if (!notifyHive or !paused) hiveClient.replaceTrack(sourceId, newTrack)

        stopTrackSafely()
        track = newTrack

        // Makes the new track's enabled flag match the paused state, so paused true gives enabled
        // false.
        if (toggleTrack) {
            if (!paused) {
                track.enabled = true
            } else if (paused) {
                track.enabled = false
            }
        }

        // Starts collecting onEnded of the newly installed track.
        scope.launch { collectTrackEnded() }
    }

    suspend fun resume() {
        logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "resume() for " + producerId)

        // A closed producer is left unchanged and nothing is emitted.
        if (closed) {
            logger.info("DyteMediaClient" + ": " + "HiveProducer" + ": " + "resume(): Producer closed")
            return
        }
        paused = false
        if (toggleTrack) track.enabled = true
        // Sends the current track back to the handler, undoing the null sent by pause.
        if (notifyHive) hiveClient.replaceTrack(sourceId, track)
        events.emit(HiveEvent("resume"))
    }
}
