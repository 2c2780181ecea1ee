/*
 * Wraps a received media track built from ProducerOptions, tracks closed and paused state, and
 * publishes lifecycle events on a shared flow. On construction it launches a collector in the
 * given scope that emits "trackended" whenever the track's onEnded flow fires. pause and resume
 * return early when closed; otherwise they toggle track.enabled before emitting. close returns
 * early if it already ran. getStats asks the handler by localId and throws once closed.
 */
package hive2

import hive.handlers.HiveHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import rtp.Logger2
import com.shepeliev.webrtckmp.RtcStatsReport

class HiveConsumer(
    private val options: ProducerOptions,
    private val coroutineScope: CoroutineScope,
    private val logger: Logger2
) {

    /**
     * Construction throws NullPointerException when options.id is null, and the same happens for
     * options.track below.
     */
    val consumerId = options.id!!
    val localId = options.localId
    val producerId = options.producerId

    private var closed = false

    private val handler: HiveHandler = options.handler
    val track = options.track!!
    /**
     * A null stopTrackOnClose or paused counts as false.
     */
    private val stopTrackOnClose = options.stopTrackOnClose ?: false
    private var paused = options.paused ?: false
    var producingPeerId = options.producingPeerId
    val appData = options.appData
    val kind = track.kind
    val timestamp = options.timestamp
    /**
     * With no replay or buffer, emit suspends until every current subscriber takes the event, and
     * an event with no subscriber is dropped.
     */
    val events = MutableSharedFlow<HiveEvent>()
    val isClosed: Boolean get() = closed
    val isPaused: Boolean get() = paused

    // Started only after every property above is initialized
    init {
        coroutineScope.launch { collectTrackEnd() }
    }

    private fun stopTrack() {
        try {
            track.stop()
        } catch (error: Error) {
            logger.error(error.toString())
        }

    }

    private suspend fun collectTrackEnd() {
        track.onEnded.collect {
            emitTrackEnded()
        }
    }

    private suspend fun emitTrackEnded() {
        logger.info("OrbitRtc: HiveConsumer: Track ended event")
        events.emit(HiveEvent("trackended"))
    }

    /**
     * A second call returns before logging, so only one "close" event is emitted.
     */
    suspend fun close(reason: String) {
        if (closed) return

        logger.info(
            "OrbitRtc: HiveConsumer: close() with reason: $reason"
        )
        closed = true
        if (stopTrackOnClose) stopTrack()

        events.emit(
            HiveEvent("close", reason),
        )
    }

    suspend fun getStats(): RtcStatsReport {
        if (closed) throw IllegalStateException("Consumer closed")

        return handler.getReceiverStats(localId)
    }

    suspend fun pause() {
        logger.info("OrbitRtc: HiveConsumer: pause() for $consumerId")
        if (closed) {
            logger.info("OrbitRtc: HiveConsumer: pause(): Consumer closed")
            return
        }
        paused = true
        track.enabled = false

        events.emit(HiveEvent("pause"))
    }

    suspend fun resume() {
        logger.info("OrbitRtc: HiveConsumer: resume() for $consumerId")
        if (closed) {
            logger.info("OrbitRtc: HiveConsumer: resume(): Consumer closed")
            return
        }
        paused = false
        track.enabled = true

        events.emit(HiveEvent("resume"))
    }
}
