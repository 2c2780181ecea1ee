package hive2

import hive.handlers.HiveUnifiedPlan
import handlers.SendOptions
import handlers.TransportOptionsInit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger
import sdp.RtcpFeedback
import sdp.SdpUtils
import webrtc.HiveTransportState
import webrtc.MediaStreamTrackState
import webrtc.MediaTrack
import webrtc.OfferAnswerOptions
import webrtc.RtcStatsReport
import webrtc.SessionDescription
import webrtc.TrackEvent
import webrtc.TransportDirection
import webrtc.onEnded
import webrtc.readyState

/**
 * Wraps one HiveUnifiedPlan peer connection for a single direction. Signaling goes out on
 * outgoingEvents, and each request waits for the first incomingEvents entry with the same name.
 */
class HiveTransport(
    private val options: TransportOptions,
    val coroutineScope: CoroutineScope,
    private val logger: Logger
) {
    val direction: TransportDirection = options.direction
    val peerId: String = options.peerId

    var signaling: HiveUnifiedPlan = HiveUnifiedPlan(
        coroutineScope,
        logger
    )
        private set
    private var connected = false
    private var closed = false
    private var state: HiveConnectionState = HiveConnectionState.New
    private var retryCount = 0
    private var id: String? = null
    private var producers = mutableMapOf<String, HiveProducer>()
    private var consumers = mutableMapOf<String, HiveConsumer>()
    /**
     * Completed once by the ICE collector in init(): true on Connected, false on Failed. Later
     * completions have no effect, so a failure after the first connect does not change what
     * awaiting callers see.
     */
    val connectedDeferred = CompletableDeferred<Boolean>()
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)
    private val scope = CoroutineScope(dispatcher)
    val outgoingEvents = MutableSharedFlow<HiveEvent>()
    val incomingEvents = MutableSharedFlow<HiveEvent>()

    /**
     * Keyed by "streamId:kind". Whichever side arrives first (the consume reply or the track
     * event) waits here or in pendingTracks for the other.
     */
    private var pendingConsumerHandlers = mutableMapOf<String, suspend (TrackInfo) -> Unit>()
    /**
     * Keyed by track id. Entries are removed when the track ends.
     */
    private val trackStates = mutableMapOf<String, TrackInfo>()
    private var pendingTracks = mutableMapOf<String, TrackEvent>()

    private val extras = options.appData ?: emptyMap()

    private var encodings = mutableMapOf<String, Array<EncodingState>>()

    private var pendingStates = mutableMapOf<String, HiveTransportState>()

    private val mutex = Mutex()

    /**
     * Returns the id of the last payload in a local m-line of the track's kind whose
     * space-separated name contains the track id, or null if none matches. Throws if no local
     * description is set.
     */
    private fun findPayloadType(track: MediaTrack?): Long? {
        val parsed = SdpUtils.parseSdp(signaling.pc.localDescription?.sdp!!)
        var payloadType: Long? = null
        for (media in parsed.media) {
            if (media.type == track?.kind.toString().lowercase()) {
                media.payloads?.forEach { pt ->
                    val mimes = pt.name.split(" ")
                    if (mimes.contains(track?.id)) {
                        payloadType = pt.id
                    }
                }
            }
        }
        return payloadType
    }

    private suspend fun setLocalDescription(desc: SessionDescription) {
        signaling.pc.setLocalDescription(desc)
    }

    private suspend fun setRemoteDescription(desc: SessionDescription) {
        signaling.pc.setRemoteDescription(desc)
    }

    private suspend fun runConsumerCreationTask(task: ConsumerDetails): CompletableDeferred<HiveConsumer> {
        // Must match the key runOnTrack builds from the first stream id and the track kind.
        val id = "${task.streamId}:${task.kind}"
        val consumer = ConsumerCreationException(task)
        val deferred = CompletableDeferred<HiveConsumer>()
        // Fails the task as retryable when no track shows up in time
        val timeoutTask = coroutineScope.launch {
            // After 5000 ms without a track, the task fails as retryable so
            // retryFailedConsumerCreationTasks can rerun it with the same options.
            delay(5000)
            if (isActive) {
                pendingConsumerHandlers.remove(id)
                consumer.retryable = true
                deferred.completeExceptionally(consumer)
            }
        }
        // Cancels the timeout first so it cannot fail a deferred that is being completed. A
        // construction failure completes with the same exception without setting retryable.
        val doneFn: suspend (TrackInfo) -> Unit = { info ->
            timeoutTask.cancel()
            try {
                val hiveConsumer = HiveConsumer(task, info, coroutineScope, logger)
                consumers[hiveConsumer.id] = hiveConsumer
                runHandleConsumer(hiveConsumer, coroutineScope)
                deferred.complete(hiveConsumer)
            } catch (e: Exception) {
                deferred.completeExceptionally(consumer)
            }
        }

        val trackInfo = trackStates[task.id]
        if (trackInfo == null) {
            // The track arrived before the consume reply. It is taken out of the map so it
            // completes only one consumer.
            pendingTracks[id]?.let { track ->
                pendingTracks.remove(id)
                val info = TrackInfo(track.receiver, track.sender, track.track, track.transceiver)
                doneFn(info)
                return deferred
            }
            pendingConsumerHandlers[id] = doneFn
        } else {
            // If the stored state lacks a track or transceiver, the deferred resolves only through
            // the timeout.
            if (trackInfo.track != null && trackInfo.transceiver != null) {
                doneFn(trackInfo)
            }
        }
        return deferred
    }

    private fun runHandleConsumer(consumer: HiveConsumer, scope: CoroutineScope) {
        consumer.events
            .filter { it.name == "close" }
            .onEach {
                // Drops the consumer from the map and its transceiver by mid when it closes.
                consumers.remove(consumer.id)
                signaling.transceivers.remove(consumer.mid)
            }
            .launchIn(scope)
    }

    /**
     * Never returns, because collecting events does not complete. It runs until its scope is
     * cancelled.
     */
    private suspend fun runHandleProducer(stateObj: HiveProducer): Nothing {
        stateObj.events.collect {
            when (it.name) {
                "close" -> {
                    producers.remove(stateObj.id)
                }
            }
        }
    }

    private suspend fun runOnTrack(track: TrackEvent) {
        // Uses only the first stream and throws if the event carries none.
        val id = "${track.streams[0].id}:${track.track?.kind}"
        val trackId = track.track?.id
        track.track?.onEnded?.onEach {
            trackStates.remove(trackId)
            pendingTracks.remove(id)
        }?.launchIn(coroutineScope)
        val info = TrackInfo(track.receiver, track.sender, track.track, track.transceiver)
        // Throws if the event has no track.
        trackStates[trackId!!] = info
        val handler = pendingConsumerHandlers[id]
        if (handler == null) {
            logger.warn("AcmeMediaClient: HiveTransport: Track event handler not found for key = $id")
            // Kept until a later consume with the same key claims it.
            pendingTracks[id] = track
        } else {
            handler(info)
            // Removed after the handler runs, so one key serves only one consumer.
            pendingConsumerHandlers.remove(id)
        }
    }

    suspend fun connect() {
        logger.log("AcmeMediaClient: Connecting hive transport: ${this}.id")
        try {
            val transportOpts = signaling.connect()
            outgoingEvents.emit(HiveEvent(
                name = "connect",
                value = transportOpts.name
            ))
            // incomingEvents has no replay, so a reply emitted before this collector subscribes is
            // not seen.
            val done = incomingEvents.filter { it.name == "connect" }.first()
            val answer = done.value as SessionDescription
            transportOpts.handler(answer)
            // Suspends until ICE reaches Connected or Failed.
            val connected = connectedDeferred.await()
            if (!connected) throw Error("Ice Connection Failed")
        } catch (e: Error) {
            logger.log("AcmeMediaClient: HiveTransport: Failed to connect - $e")
        }
    }

    suspend fun consume(info: HiveConsumerInfo): CompletableDeferred<HiveConsumer> {
        logger.log("AcmeMediaClient: HiveTransport: consume() with producingPeerId = ${info.producingPeerId}")
        if (closed) throw IllegalStateException("closed")
        if (direction != TransportDirection.RecvOnly) throw UnsupportedOperationException("Not a receiving transport")
        // Suspends until ICE settles. Throws if it failed.
        if (!connectedDeferred.await()) throw Error("Transport not connected")
        try {
            outgoingEvents.emit(HiveEvent(
                name = "consume",
                value = mapOf(
                    "producerId" to info.producerId,
                    "producingPeerId" to info.producingPeerId
                )
            ))
            val event = incomingEvents.filter { it.name == "consume" }.first()
            val consumerInfo = event.value as HiveConsumerStateObject
            val consumerDetails = ConsumerDetails(
                consumerInfo.id,
                consumerInfo.streamId,
                consumerInfo.trackId,
                consumerInfo.paused,
                consumerInfo.producerPaused,
                consumerInfo.kind,
                info.producerId,
                info.producingPeerId,
                info.appData!!.toMutableMap()
            )
            return runConsumerCreationTask(consumerDetails)
        } catch (e: Error) {
            logger.log("AcmeMediaClient: HiveTransport: Consume failed with error = $e")
            throw e
        }
    }

    suspend fun consumePeer(peerId: String, attributes: Map<String, Any>): List<CompletableDeferred<HiveConsumer>> {
        logger.log("AcmeMediaClient: HiveTransport: consumePeer() with producingPeerId = $peerId")
        if (closed) throw IllegalStateException("closed")
        if (direction != TransportDirection.RecvOnly) throw UnsupportedOperationException("Not a receiving transport")
        if (!connectedDeferred.await()) throw Error("Transport not connected")
        val result = ArrayList<CompletableDeferred<HiveConsumer>>()

        outgoingEvents.emit(HiveEvent(
            name = "consumePeer",
            value = peerId
        ))

        val event = incomingEvents.filter { it.name == "consumePeer" }.first()
        val consumerInfo = event.value as Map<String, HiveConsumerStateObject>

        // One consumer per producer id of the peer
        for ((producerId, info) in consumerInfo) {
            val details = ConsumerDetails(
                info.id,
                info.streamId,
                info.trackId,
                info.paused,
                info.producerPaused,
                info.kind,
                producerId,
                peerId,
                attributes.toMutableMap()
            )
            // Tasks start one after another. Each returns its deferred without waiting for the
            // track, so all consumers wait for tracks in parallel.
            val consumer = runConsumerCreationTask(details)
            result.add(consumer)
        }
        return result
    }

    fun isClosed(): Boolean = closed

    fun isConnected(): Boolean = connected

    suspend fun getStats(): RtcStatsReport {
        if (closed) throw IllegalStateException("closed")
        return signaling.getStats()
    }

    suspend fun init() {
        val options = TransportOptionsInit(
            type = options.direction,
            connectionId = options.connectionId,
            iceServers = options.iceServers,
            rtpCapabilities = options.rtpCapabilities,
            simulcastProfile = options.simulcastProfile,
            onTrack = this::runOnTrack
        )

        signaling.init(
            options
        )

        // ICE connection state changes
        coroutineScope.launch {
            signaling.iceConnectionState.collect { iceState ->
                state = iceState
                // Only Connected and Failed settle connectedDeferred. Other states are recorded in
                // state only.
                if (iceState == HiveConnectionState.Connected) {
                    connected = true
                    connectedDeferred.complete(true)
                } else if (iceState == HiveConnectionState.Failed) {
                    connected = false
                    connectedDeferred.complete(false)
                }
            }
        }

        // Peer connection state changes
        coroutineScope.launch {
            signaling.connectionState.collect { connectionState ->
                if (connectionState == HiveConnectionState.Connected) {
                    // Counts consecutive Failed states. Any Connected state resets the count to 0.
                    retryCount = 0
                } else if (connectionState == HiveConnectionState.Failed) {
                    retryCount += 1
                }
            }
        }
    }

    suspend fun produce(request: ProducerConfig): HiveProducer {
        // Serializes produce calls so each one takes the "produce" reply to its own offer, not a
        // concurrent call's.
        return mutex.withLock {
            produceInternal(request)
        }
    }

    suspend fun produceInternal(request: ProducerConfig): HiveProducer {
        if (request.track == null) throw Error("TypeError: Missing Track")
        if (direction != TransportDirection.SendOnly) throw UnsupportedOperationException("Not a sending transport")
        if (request.track.readyState is MediaStreamTrackState.Ended) throw IllegalStateException("Track ended")
        if (!connectedDeferred.await()) throw Error("Transport not connected")

        // False when the key is absent or not a Boolean.
        val screenShare = request.metadata?.get("screenShare") as? Boolean ?: false
        val sendResult = signaling.send(
            SendOptions(
                request.track,
                request.stream,
                screenShare,
                request.encodings ?: emptyList(),
                codecOptions = request.codecOptions
            )
        )

        outgoingEvents.emit(HiveEvent(
            name = "produce",
            value = mapOf(
                "offer" to sendResult.offer,
                "kind" to request.track.kind,
                "paused" to (request.disableTrackOnPause == true && !request.track.enabled),
                "appData" to request.metadata
            )
        ))

        val event = incomingEvents.filter { it.name == "produce" }.first()
        val response = event.value as Map<String, Any>
        val answer = response["answer"] as SessionDescription
        val producerId = response["producerId"] as String
        val localId = sendResult.handler(answer) as String

        val metadata = request.metadata ?: emptyMap()
        val producerOptions = HiveProducerOptions(
            producerId,
            localId,
            request.track,
            request.stopTracks ?: true,
            request.disableTrackOnPause ?: true,
            request.zeroRtpOnPause ?: false,
            signaling,
            metadata,
            sendResult.ssrc
        )
        val result = HiveProducer(producerOptions, coroutineScope, logger)
        logger.log("AcmeMediaClient: HiveTransport: ${result.kind} producer created ${result.id}")
        producers[producerId] = result
        // Launched separately because runHandleProducer never returns.
        coroutineScope.launch {
            runHandleProducer(result)
        }
        outgoingEvents.emit(HiveEvent(
            name = "newproducer",
            value = result
        ))
        return result
    }

    suspend fun retryFailedConsumerCreationTasks(
        failedTasks: List<ConsumerCreationException>
    ): List<CompletableDeferred<HiveConsumer>> {
        val result = ArrayList<CompletableDeferred<HiveConsumer>>()
        for (failedTask in failedTasks) {
            result.add(runConsumerCreationTask(failedTask.options))
        }
        return result
    }

    suspend fun setRemoteOffer(offer: SessionDescription): SessionDescription {
        setRemoteDescription(offer)
        val answer = signaling.pc.createAnswer(OfferAnswerOptions())

        // Makes sure audio m-lines of the answer carry a nack feedback entry
        val parsed = SdpUtils.parseSdp(answer.sdp)
        // Adds a nack feedback entry to audio m-lines of the generated answer before it is
        // applied.
        parsed.media = parsed.media.map { media ->
            if (media.type == "audio") {
                if (media.rtcpFb != null) media.rtcpFb = mutableListOf()
                val exist = media.rtcpFb?.any { it.type == "nack" } ?: false
                val nackRtcpFb = RtcpFeedback(
                    media.port!!.toInt(10),
                    "nack"
                )

                if (!exist) {
                    if (media.rtcpFb == null) {
                        media.rtcpFb = mutableListOf(nackRtcpFb)
                    } else {
                        media.rtcpFb!!.add(nackRtcpFb)
                    }
                }
            }
            media
        }.toMutableList()
        val sdpString = SdpUtils.toSdpString(parsed)
        val result = SessionDescription(
            type = answer.type,
            sdp = sdpString
        )
        // The modified answer is both applied locally and returned, so the remote side sees the
        // same SDP.
        setLocalDescription(result)
        return result
    }

    fun setId(id: String) {
        this.id = id
    }

    suspend fun close() {
        // Repeated calls do nothing.
        if (closed) return
        logger.log("AcmeMediaClient: HiveTransport: close()")
        connected = false
        closed = true
        signaling.close()

        // Iterates over a copy because each close can remove its own entry from the map.
        for (producer in ArrayList(producers.values)) {
            producer.close("transport closed")
        }
        producers.clear()

        for (consumer in ArrayList(consumers.values)) {
            consumer.close("transport closed")
        }
        consumers.clear()

        trackStates.clear()
        pendingConsumerHandlers.clear()

        outgoingEvents.emit(HiveEvent(
            name = "close"
        ))
    }
}
