/*
 * Runs one WebRTC peer connection through HiveUnifiedPlan in a single direction, either sending or
 * receiving, and turns its signaling into HiveEvent messages. Each request (connect, produce,
 * consume, consumePeer) subscribes to incomingEvents for a reply name, emits the request on
 * outgoingEvents, and then suspends until that reply arrives. init must run first, because the
 * collectors it starts are what settle connectedDeferred, and every connect, produce and consume
 * waits on that. Remote tracks from runOnTrack and consume replies meet in runConsumerCreationTask
 * through maps keyed by "streamId:kind", and whichever arrives second finishes the consumer.
 * Chunked data channel messages are put back together per message id before they are emitted
 * again.
 */
package hive2

import com.shepeliev.webrtckmp.DataChannel
import com.shepeliev.webrtckmp.IceCandidate
import hive.handlers.HiveUnifiedPlan
import hive.handlers.SendRequest
import hive.handlers.InitOptions
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json
import rtp.Logger2
import app.sdp.RtcpFb
import sdp.SdpUtils
import com.shepeliev.webrtckmp.MediaStreamTrackState
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.OfferAnswerOptions
import com.shepeliev.webrtckmp.RtcStatsReport
import com.shepeliev.webrtckmp.SessionDescription
import com.shepeliev.webrtckmp.TrackEvent
import com.shepeliev.webrtckmp.RtpTransceiverDirection

/**
 * Wraps one HiveUnifiedPlan peer connection for a single direction. Signaling goes out on
 * outgoingEvents, and each request waits for the first incomingEvents entry with the matching
 * "return" name.
 */
class HiveTransport(
    private val options: TransportOptions,
    val coroutineScope: CoroutineScope,
    private val logger: Logger2
) {
    /**
     * Fixed by the options; consume and consumePeer reject anything but RecvOnly, and
     * produceInternal rejects anything but SendOnly.
     */
    val direction: RtpTransceiverDirection = options.direction
    val peerId: String = options.peerId

    /**
     * Gives access to the peer connection, stats, and the transceivers and receivers maps; close()
     * closes it.
     */
    var signaling: HiveUnifiedPlan = HiveUnifiedPlan(
        coroutineScope,
        logger
    )
        private set
    /**
     * Set to true on a Connected state, both from the ICE collector in init and from the
     * connection state handler; set to false on Disconnected, Failed, Closed and close().
     * isConnected reads it.
     */
    private var connected = false
    private var closed = false
    /**
     * The last connection state HiveEventCollector saw; a repeat of the same state is ignored
     * there, so each change is reported once.
     */
    private var state: HiveConnectionState = HiveConnectionState.New
    private var retryCount = 0
    /**
     * Null until setId is called; here it appears only in the connect log line.
     */
    var id: String? = null
        private set
    /**
     * Keyed by the producerId from the "returnProduce" reply; the entry goes when that producer
     * emits "close", and close() closes and clears them all.
     */
    private var producers = mutableMapOf<String, HiveProducer>()
    /**
     * Keyed by consumerId; filled by ConsumerCreationHandler and emptied by each consumer's
     * "close" event or by close().
     */
    private var consumers = mutableMapOf<String, HiveConsumer>()
    /**
     * Settles once, and the first completion wins: ICE Connected or Failed, or a "connected",
     * "disconnect" or "close" transport event. Every produce and consume awaits it, so they
     * suspend until the connection outcome is known and throw when it settled false.
     */
    val connectedDeferred = CompletableDeferred<Boolean>()
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)
    private val scope = CoroutineScope(dispatcher)
    /**
     * Built with default settings, so it has no replay and no buffer: emit suspends until every
     * current subscriber has taken the event, and an event emitted with no subscriber is dropped.
     * InitEventCollector subscribes to it, so the transport sees its own events.
     */
    val outgoingEvents = MutableSharedFlow<HiveEvent>()
    /**
     * Fed from outside with server replies; each awaitReply takes the first event whose name
     * matches.
     */
    val incomingEvents = MutableSharedFlow<HiveEvent>()

    /**
     * Handlers for consumers whose track has not arrived yet, keyed "streamId:kind". runOnTrack
     * removes an entry after calling it, and the 5 s timeout removes it otherwise.
     */
    private var pendingConsumerHandlers = mutableMapOf<String, suspend (MessageRoute) -> Unit>()
    /**
     * Keyed by track id and filled by runOnTrack; an entry is removed when its track ends.
     */
    private val trackStates = mutableMapOf<String, MessageRoute>()
    /**
     * Track events that arrived before any consume asked for them, keyed "streamId:kind";
     * runConsumerCreationTask takes one out when its consume reply comes.
     */
    private var pendingTracks = mutableMapOf<String, TrackEvent>()

    private val extras = options.extras ?: emptyMap()

    /**
     * Per message id, one slot per chunk; the array length comes from the count in the first chunk
     * seen for that id.
     */
    private var encodings = mutableMapOf<String, Array<DCMessageChunked?>>()

    /**
     * Data channels by label; the first channel seen for a label is kept.
     */
    private var pendingStates = mutableMapOf<String, DataChannel>()

    /**
     * Serializes produce and the consume exchange, because the reply filters match by name alone
     * and two requests in flight could swap replies.
     */
    private val mutex = Mutex()

    /**
     * Parses the current local SDP and scans only the media sections whose type equals the track
     * kind in lowercase. It returns the id of the last ssrc entry whose space-separated value
     * contains the track id; for example, a value "s1 t1" matches track id "t1". It returns null
     * when nothing matches or the track is null, and the !! throws when no local description is
     * set.
     */
    private fun findPayloadType(track: MediaStreamTrack?): Long? {
        val parsed = SdpUtils.parseSdp(signaling.pc.localDescription?.sdp!!)
        var payloadType: Long? = null
        for (media in parsed.media) {
            if (media.type == track?.kind.toString().lowercase()) {
                media.ssrcs.forEach { pt ->
                    val mimes = pt.value.orEmpty().split(" ")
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

    /**
     * Starts waiting for the first incoming event the filter accepts, before the request that it
     * answers goes out, so that a fast reply is not missed.
     */
    private fun awaitReply(filter: suspend (HiveEvent) -> Boolean): Deferred<HiveEvent> =
        coroutineScope.async(start = CoroutineStart.UNDISPATCHED) { incomingEvents.filter(filter).first() }

    /**
     * Example: streamId "s1" and kind "video" give the key "s1:video". If the track is already in
     * trackStates with both sender and metadata set, the consumer is built at once. If the track
     * is known but either field is null, nothing is registered, and only the timeout settles the
     * deferred. If the track is unknown, a parked track event is used, or the handler waits for
     * runOnTrack. The deferred is returned before the consumer exists.
     */
    private suspend fun runConsumerCreationTask(task: ConsumerDetails): CompletableDeferred<HiveConsumer> {
        val id = "${task.streamId}:${task.kind}"
        // One exception object is shared by the timeout and the handler, and it carries the task,
        // so retryFailedConsumerCreationTasks can rebuild the request from it.
        val consumer = ConsumerCreationException(task)
        val deferred = CompletableDeferred<HiveConsumer>()
        // Fails the task as retryable when no track shows up in time
        val timeoutTask = coroutineScope.launch {
            // 5000 ms; the isActive check skips completion if the handler has already cancelled
            // this job.
            delay(5000)
            if (isActive) {
                pendingConsumerHandlers.remove(id)
                consumer.retryable = true
                deferred.completeExceptionally(consumer)
            }
        }
        // Cancels the timeout before it settles the deferred. A construction failure completes
        // with the same exception without setting retryable.
        val doneFn = ConsumerCreationHandler(timeoutTask, deferred, consumer, this, task)

        val trackInfo = trackStates[task.trackId]
        if (trackInfo == null) {
            // The track came first: it is taken out of pendingTracks and the consumer is built
            // right away, with an empty mid if there is no transceiver.
            pendingTracks[id]?.let { track ->
                pendingTracks.remove(id)
                val info = MessageRoute(track.transceiver?.mid ?: "", track.receiver, track.track, track.transceiver)
                doneFn(info)
                return deferred
            }
            // runOnTrack calls this handler when the matching track arrives.
            pendingConsumerHandlers[id] = doneFn
        } else {
            if (trackInfo.sender != null && trackInfo.metadata != null) {
                doneFn(trackInfo)
            }
        }
        return deferred
    }

    /**
     * The collection runs in the given scope until that scope is cancelled, and on the consumer's
     * "close" event it drops the consumer and its transceiver entry under localId.
     */
    private fun runHandleConsumer(consumer: HiveConsumer, scope: CoroutineScope) {
        consumer.events
            .filter { it.name == "close" }
            .onEach {
                consumers.remove(consumer.consumerId)
                signaling.transceivers.remove(consumer.localId)
            }
            .launchIn(scope)
    }

    /**
     * Declared Nothing because collecting the producer's event flow does not finish normally; it
     * ends only when the launching coroutine is cancelled.
     */
    private suspend fun runHandleProducer(stateObj: HiveProducer): Nothing {
        stateObj.events.collect {
            when (it.name) {
                "close" -> {
                    producers.remove(stateObj.producerId)
                }
            }
        }
    }

    /**
     * Example: stream "s1" with an audio track gives key "s1:audio"; streams[0] throws if the
     * event has no streams. The track is recorded by id, and then it either completes a waiting
     * consumer or is parked in pendingTracks for a later consume.
     */
    private suspend fun runOnTrack(track: TrackEvent) {
        val id = "${track.streams[0].id}:${track.track?.kind}"
        val trackId = track.track?.id
        // When the track ends, both its trackStates entry and any parked event are dropped, so a
        // later consume cannot use a dead track.
        track.track?.onEnded?.onEach {
            trackStates.remove(trackId)
            pendingTracks.remove(id)
        }?.launchIn(coroutineScope)
        val info = MessageRoute(track.transceiver?.mid ?: "", track.receiver, track.track, track.transceiver)
        // The !! throws if the event carries no track.
        trackStates[trackId!!] = info
        val handler = pendingConsumerHandlers[id]
        if (handler == null) {
            logger.warn("AcmeMediaClient: HiveTransport: Track event handler not found for key = $id")
            pendingTracks[id] = track
        } else {
            // The handler runs before it is removed, and it settles the consumer's deferred
            // itself.
            handler(info)
            pendingConsumerHandlers.remove(id)
        }
    }

    /**
     * The order matters: signaling.connect builds the offer, the reply listener is attached, the
     * offer goes out, the answer is applied through transportOpts.func, and then the ICE outcome
     * is awaited. Only Error is caught and wrapped; an Exception such as a failed cast passes
     * through unchanged.
     */
    suspend fun connect() {
        logger.log("AcmeMediaClient: Connecting hive transport: $id")
        try {
            val transportOpts = signaling.connect()
            val reply = awaitReply(ConnectAnswerHandler())
            outgoingEvents.emit(HiveEvent(
                name = "connect",
                data = transportOpts.offer
            ))
            val done = reply.await()
            // The reply data must be a SessionDescription; a cast failure is not an Error, so it
            // skips the catch below.
            val answer = done.data as SessionDescription
            transportOpts.func(answer)
            // Suspends until the ICE collectors or the transport events settle the outcome; false
            // becomes the Error below.
            val connected = connectedDeferred.await()
            if (!connected) throw Error("Ice Connection Failed")
        } catch (e: Error) {
            logger.log("AcmeMediaClient: HiveTransport: Failed to connect - $e")
            // Rethrown as an Exception, which the transport builders catch.
            throw Exception(e)
        }
    }

    /**
     * The checks run in this order: closed, then direction, then connection. The caller receives a
     * deferred that settles once the remote track is bound or the 5 s timeout fires. Only Error is
     * logged and rethrown here.
     */
    suspend fun consume(info: ProducerInfo): CompletableDeferred<HiveConsumer> {
        logger.log("AcmeMediaClient: HiveTransport: consume() with producingPeerId = ${info.producingPeerId}")
        if (closed) throw IllegalStateException("closed")
        if (direction != RtpTransceiverDirection.RecvOnly) throw UnsupportedOperationException("Not a receiving transport")
        if (!connectedDeferred.await()) throw Error("Transport not connected")
        try {
            // Serialized like produce, so each consume takes the "returnConsume" reply to its own request.
            val event = mutex.withLock {
                val reply = awaitReply(ConsumeAnswerHandler())
                outgoingEvents.emit(HiveEvent(
                    name = "consume",
                    data = mapOf(
                        "producerId" to info.producerId,
                        "producingPeerId" to info.producingPeerId
                    )
                ))
                reply.await()
            }
            // The reply must carry a HiveConsumerStateObject, and info.appData must be non-null,
            // or the !! below throws.
            val consumerInfo = event.data as HiveConsumerStateObject
            val consumerDetails = ConsumerDetails(
                consumerInfo.consumerId,
                consumerInfo.trackId,
                consumerInfo.streamId,
                consumerInfo.pausedOnProducer,
                consumerInfo.pausedOnProducer,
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

    /**
     * The consumePeer exchange runs without the mutex. The reply maps producer id to consumer
     * state, and each entry starts its own creation task with its own timeout; an empty reply
     * gives an empty list.
     */
    suspend fun consumePeer(peerId: String, attributes: Map<String, Any>): List<CompletableDeferred<HiveConsumer>> {
        logger.log("AcmeMediaClient: HiveTransport: consumePeer() with producingPeerId = $peerId")
        if (closed) throw IllegalStateException("closed")
        if (direction != RtpTransceiverDirection.RecvOnly) throw UnsupportedOperationException("Not a receiving transport")
        if (!connectedDeferred.await()) throw Error("Transport not connected")
        val result = ArrayList<CompletableDeferred<HiveConsumer>>()

        val reply = awaitReply(ConsumePeerAnswerHandler())
        outgoingEvents.emit(HiveEvent(
            name = "consumePeer",
            data = peerId
        ))

        val event = reply.await()
        // An unchecked cast; the value types are only checked when each entry is read.
        val consumerInfo = event.data as Map<String, HiveConsumerStateObject>

        // One consumer per producer id of the peer
        // The producer's screen-share flag goes into the consumer's app data.
        for ((producerId, info) in consumerInfo) {
            // In Map plus a pair, the pair wins, so a "screenShare" key in attributes is replaced
            // by the producer's flag.
            val details = ConsumerDetails(
                info.consumerId,
                info.trackId,
                info.streamId,
                info.pausedOnProducer,
                info.pausedOnProducer,
                info.kind,
                producerId,
                peerId,
                (attributes + ("screenShare" to info.screenShareOnProducer)).toMutableMap()
            )
            val consumer = runConsumerCreationTask(details)
            result.add(consumer)
        }
        return result
    }

    val isClosed: Boolean get() = closed

    val isConnected: Boolean get() = connected

    /**
     * Throws after close(); otherwise it passes the call to the peer connection wrapper.
     */
    suspend fun getStats(): RtcStatsReport {
        if (closed) throw IllegalStateException("closed")
        return signaling.getStats()
    }

    /**
     * Hands the direction, ICE settings and runOnTrack to the peer connection, then starts the
     * collectors that drive connectedDeferred. Without this, connect waits forever.
     */
    suspend fun init() {
        val options = InitOptions(
            type = options.direction,
            extra = options.items,
            iceServers = options.iceServers,
            iceTransportPolicy = options.source,
            onTrack = this::runOnTrack
        )

        signaling.init(
            options
        )

        // Peer connection events (connection state, ICE candidates, data channel chunks) become
        // transport events, and the transport's own events settle connectedDeferred too.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { TransportInitCollector(this@HiveTransport)() }
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) { InitEventCollector(this@HiveTransport)(this) }

        // ICE connection state changes
        coroutineScope.launch {
            signaling.iceConnectionState.collect { iceState ->
                // Only Connected and Failed settle connectedDeferred. The state itself is recorded by
                // TransportInitCollector, which reports each change once.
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
            signaling.iceConnectionState.collect { connectionState ->
                if (connectionState == HiveConnectionState.Connected) {
                    // The count goes back to 0 on Connected and up by one on each Failed.
                    retryCount = 0
                } else if (connectionState == HiveConnectionState.Failed) {
                    retryCount += 1
                }
            }
        }
    }

    /**
     * Holds the mutex for the whole exchange, so only one "returnProduce" is awaited at a time.
     */
    suspend fun produce(request: ProducerConfig): HiveProducer {
        return mutex.withLock {
            produceInternal(request)
        }
    }

    /**
     * Runs without the lock, so callers outside produce give up the request pairing. The checks
     * are a present track, SendOnly direction, a track that has not ended, and a connected
     * transport, in that order. Unset options default to stopTracks true, disableTrackOnPause true
     * and zeroRtpOnPause false.
     */
    suspend fun produceInternal(request: ProducerConfig): HiveProducer {
        if (request.track == null) throw Error("TypeError: Missing Track")
        if (direction != RtpTransceiverDirection.SendOnly) throw UnsupportedOperationException("Not a sending transport")
        if (request.track.readyState is MediaStreamTrackState.Ended) throw IllegalStateException("Track ended")
        if (!connectedDeferred.await()) throw Error("Transport not connected")

        // False when the metadata is missing, has no such key, or holds a non-Boolean value.
        val screenShare = request.metadata?.get("screenShare") as? Boolean ?: false
        // The offer comes from signaling.send; null encodings become an empty list.
        val sendResult = signaling.send(
            SendRequest(
                request.track,
                request.stream,
                screenShare,
                request.encodings ?: emptyList(),
                codec = request.codecOptions
            )
        )

        val reply = awaitReply { ReturnProduceFilter()(it) }
        outgoingEvents.emit(HiveEvent(
            name = "produce",
            data = mapOf(
                "offer" to sendResult.offer,
                "kind" to request.track.kind,
                "paused" to (request.disableTrackOnPause == true && !request.track.enabled),
                "appData" to request.metadata
            )
        ))

        val event = reply.await()
        // The reply map must hold a SessionDescription under "answer" and a String under
        // "producerId", or the casts throw.
        val response = event.data as Map<String, Any>
        val answer = response["answer"] as SessionDescription
        val producerId = response["producerId"] as String
        // Applies the server's answer and yields the local id the producer is tracked by.
        val localId = sendResult.func(answer) as String

        val metadata = request.metadata ?: emptyMap()
        val producerOptions = TrackInfo(
            producerId,
            localId,
            request.track,
            request.stopTracks ?: true,
            request.disableTrackOnPause ?: true,
            request.zeroRtpOnPause ?: false,
            signaling,
            metadata,
            sendResult.rtpParameters
        )
        val result = HiveProducer(producerOptions, coroutineScope, logger)
        logger.log("AcmeMediaClient: HiveTransport: ${result.trackSettings} producer created ${result.producerId}")
        // Stored before "newproducer" goes out, so listeners can already find it by id.
        producers[producerId] = result
        coroutineScope.launch {
            runHandleProducer(result)
        }
        // Suspends until every subscriber has the event, including TransportEventSink, which
        // ignores this name.
        outgoingEvents.emit(HiveEvent(
            name = "newproducer",
            data = result
        ))
        return result
    }

    /**
     * Reruns each failed task from its stored details, with a fresh timeout and handler; the
     * deferreds come back in the same order as the input.
     */
    suspend fun retryFailedConsumerCreationTasks(
        failedTasks: List<ConsumerCreationException>
    ): List<CompletableDeferred<HiveConsumer>> {
        val result = ArrayList<CompletableDeferred<HiveConsumer>>()
        for (failedTask in failedTasks) {
            result.add(runConsumerCreationTask(failedTask.options))
        }
        return result
    }

    /**
     * Applies the remote offer, creates an answer, adds nack feedback to its audio sections, and
     * sets and returns that edited answer rather than the one the peer connection produced.
     */
    suspend fun setRemoteOffer(offer: SessionDescription): SessionDescription {
        setRemoteDescription(offer)
        val answer = signaling.pc.createAnswer(OfferAnswerOptions())

        // Makes sure audio m-lines of the answer carry a nack feedback entry
        val parsed = SdpUtils.parseSdp(answer.sdp)
        parsed.media = parsed.media.map { media ->
            if (media.type == "audio") {
                val exist = media.rtcpFb?.any { it.type == "nack" } ?: false
                // Built from the first listed payload type: for payloads "111 0 8" the entry is
                // nack for 111. The !! and toInt throw if the payload list is missing or not
                // numeric.
                val nackRtcpFb = RtcpFb(
                    media.payloads!!.split(" ")[0].toInt(10),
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
        setLocalDescription(result)
        return result
    }

    fun setId(id: String) {
        this.id = id
    }

    /**
     * The closed flag makes repeat calls return at once. It is set before signaling.close(), so
     * state changes caused by closing do not emit "connectionstatechange" or "icecandidate".
     */
    suspend fun close() {
        if (closed) return
        logger.log("AcmeMediaClient: HiveTransport: close()")
        connected = false
        closed = true
        signaling.close()

        // The loop runs over a copy, because the close watchers from runHandleProducer and
        // runHandleConsumer remove entries from these maps.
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

        // TransportEventSink receives this and settles connectedDeferred as false if it is still
        // pending, so waiting produce and consume calls fail.
        outgoingEvents.emit(HiveEvent(
            name = "close"
        ))
    }


    /**
     * Maps transport events to the connection outcome: "connected" completes it true, while
     * "disconnect" and "close" complete it false. After the first completion, later ones do
     * nothing.
     */
    private class TransportEventSink(
        private val transport: HiveTransport,
    ) : FlowCollector<HiveEvent> {
        override suspend fun emit(value: HiveEvent) {
            handleEvent(value)
        }

        suspend fun handleEvent(event: HiveEvent) {
            when (event.name) {
                "connected" -> {
                    transport.connectedDeferred.complete(true)
                }

                "disconnect",
                "close",
                -> {
                    transport.connectedDeferred.complete(false)
                }
            }
        }
    }

    private class TrackEventHandler(
        private val transport: HiveTransport,
    ) : suspend (TrackEvent) -> Unit {
        override suspend fun invoke(event: TrackEvent) {
            transport.runOnTrack(event)
        }
    }

    private class CloseEventFilter : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "close"
        }
    }

    /**
     * Used by connect to pick out its answer.
     */
    private class ConnectAnswerHandler : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "returnConnect"
        }
    }

    /**
     * Used by consumePeer to pick out the per-producer consumer map.
     */
    private class ConsumePeerAnswerHandler : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "returnConsumePeer"
        }
    }

    /**
     * Used inside the consume lock to pick out that request's reply.
     */
    private class ConsumeAnswerHandler : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "returnConsume"
        }
    }

    /**
     * Settles one consumer task exactly once, and it cancels the timeout on every path. It
     * registers the transceiver and receiver under the mid, enables the track, and reads the
     * payload type from the local SDP. It then builds and stores the HiveConsumer, watches for its
     * close event, emits "newconsumer" and completes the deferred. Any Exception, such as a null
     * metadata or no local description, fails the deferred with the shared error, and retryable
     * stays unset.
     */
    private class ConsumerCreationHandler(
        private val job: Job,
        private val deferred: CompletableDeferred<HiveConsumer>,
        private val error: ConsumerCreationException,
        private val transport: HiveTransport,
        private val consumerDetails: ConsumerDetails,
    ) : suspend (MessageRoute) -> Unit {
        override suspend fun invoke(message: MessageRoute) {
            try {
                val sender = message.sender
                // A sender already in this state cannot back a consumer
                if (sender?.readyState is MediaStreamTrackState.Ended) {
                    job.cancel()
                    deferred.completeExceptionally(error)
                    return
                }

                val mid = message.mid
                // The !! throws when there is no transceiver, and the catch below turns that into
                // a failed task.
                transport.signaling.transceivers[mid] = message.metadata!!
                transport.signaling.receivers[mid] = message.receiver

                sender!!.enabled = true

                val producerOptions = ProducerOptions(
                    consumerDetails.consumerId,
                    consumerDetails.producerId,
                    consumerDetails.producingPeerId,
                    consumerDetails.kind,
                    consumerDetails.isProducerPaused,
                    consumerDetails.appData,
                    mid,
                    transport.signaling,
                    sender,
                    true,
                    transport.findPayloadType(sender),
                )
                val consumer = HiveConsumer(
                    producerOptions,
                    transport.coroutineScope,
                    transport.logger,
                )
                transport.consumers[consumerDetails.consumerId] = consumer

                ++transport.retryCount
                transport.runHandleConsumer(consumer, transport.coroutineScope)

                transport.logger.debug(
                    "DyteMediaClient: HiveTransport: Consumer created for producerId = " +
                        "${consumerDetails.producerId} trackId = ${consumerDetails.trackId} " +
                        "producingPeerId = ${consumerDetails.producingPeerId} " +
                        "+ kind = ${consumerDetails.kind}",
                )

                // Emitted before the deferred completes, so subscribers receive "newconsumer"
                // before the caller's await resumes.
                transport.outgoingEvents.emit(HiveEvent("newconsumer", consumer))
                job.cancel()
                deferred.complete(consumer)
            } catch (e: Exception) {
                transport.logger.debug("ConsumerDebug: Error while creating consumer: " + e)
                job.cancel()
                deferred.completeExceptionally(error)
            }
        }
    }

    /**
     * Feeds the transport's own outgoing events into TransportEventSink for as long as the
     * launching coroutine runs.
     */
    private class InitEventCollector(
        private val transport: HiveTransport,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            transport.outgoingEvents.collect(TransportEventSink(transport))
        }
    }

    /**
     * Collects the peer connection wrapper's raw events and turns them into transport events on
     * outgoingEvents.
     */
    class TransportInitCollector(private val transport: HiveTransport) {
        suspend operator fun invoke() {
            transport.signaling.events.collect(
                HiveEventCollector(transport)
            )
        }

        /**
         * Handles three raw event names and ignores all others: data channel chunks, connection
         * state changes and ICE candidates.
         */
        class HiveEventCollector(private val transport: HiveTransport) :
            FlowCollector<HiveEvent> {
            override suspend fun emit(value: HiveEvent) {
                when (value.name) {
                    "datachannel" -> {
                        // The data must be a map holding a DataChannel under "channel" and a
                        // String under "message"; the casts throw otherwise.
                        val dataChannel =
                            ((value.data as Map<*, *>)["channel"] as DataChannel)
                        if (transport.pendingStates.containsKey(
                                dataChannel.label
                            )
                        ) {
                            Unit
                        } else {
                            transport.pendingStates[dataChannel.label] = dataChannel
                        }
                        val message =
                            (value.data as Map<*, *>)["message"] as String
                        transport.logger.info(
                            "DyteMediaClient: HiveTransport: DataChannel message received - $message on ${
                                dataChannel.id
                            } ${dataChannel.label}"
                        )
                        // A chunk that does not decode is logged and dropped, and the chunks
                        // already stored for other ids are left alone.
                        val decodedMessage =
                            try {
                                Json.decodeFromString<DCMessageChunked>(
                                    DCMessageChunked.serializer(),
                                    message
                                )
                            } catch (err: Exception) {
                                transport.logger.info(
                                    "DyteMediaClient: HiveTransport: Error parsing datachannel message chunk - $err"
                                )
                                return
                            }
                        // Example: count 3 allows indices 0 to 2, so index 3 or count 0 is
                        // rejected.
                        if (decodedMessage.count <= 0 ||
                            decodedMessage.chunkIndex !in 0 until decodedMessage.count
                        ) {
                            transport.logger.info(
                                "DyteMediaClient: HiveTransport: Invalid datachannel message chunk index ${decodedMessage.chunkIndex} of ${decodedMessage.count}"
                            )
                            return
                        }
                        // The array is sized by the first chunk seen for this id. Example: if the
                        // first chunk says count 2 and a later one says count 3 with index 2, the
                        // later one fails the bounds check below.
                        if (!transport.encodings.containsKey(decodedMessage.id)) {
                            transport.encodings[decodedMessage.id] =
                                arrayOfNulls(decodedMessage.count)
                        }
                        val chunks = transport.encodings[decodedMessage.id]!!
                        if (decodedMessage.chunkIndex !in chunks.indices) {
                            transport.logger.info(
                                "DyteMediaClient: HiveTransport: Invalid datachannel message chunk index ${decodedMessage.chunkIndex} of ${chunks.size}"
                            )
                            return
                        }
                        chunks[decodedMessage.chunkIndex] =
                            decodedMessage
                        // The message is put together only when the array length equals this
                        // chunk's count and every slot is filled, so chunks can arrive in any
                        // order.
                        if (transport.encodings[decodedMessage.id]?.size == decodedMessage.count &&
                            transport.encodings[decodedMessage.id]?.all { it != null } == true
                        ) {
                            // Joins the chunks in index order, whatever order they arrived in.
                            val completeMessage =
                                transport.encodings[decodedMessage.id]!!.joinToString(
                                    separator = ""
                                ) { it!!.chunk }
                            // The entry is removed before parsing, so a parse failure discards the
                            // message, and a later chunk with the same id starts a new array.
                            transport.encodings.remove(decodedMessage.id)

                            try {
                                val parsedMessage =
                                    Json.decodeFromString(
                                        DCMessage.serializer(),
                                        completeMessage
                                    )
                                // Emitted again under the same name, but carrying the parsed
                                // message in place of the raw text.
                                val event =
                                    HiveEvent(
                                        "datachannel",
                                        mapOf(
                                            "channel" to dataChannel,
                                            "parsedMessage" to parsedMessage
                                        )
                                    )

                                transport.outgoingEvents.emit(event)
                            } catch (err: Exception) {
                                transport.logger.error(
                                    "DyteMediaClient: HiveTransport: Error assembling datachannel message chunks - $err"
                                )
                            }
                        }
                    }

                    "@connectionstatechange" -> {
                        val state =
                            value.data as HiveConnectionState
                        // A repeat of the current state changes nothing and emits nothing.
                        if (state != transport.state) {
                            transport.logger.info(
                                "DyteMediaClient: Hive: ${transport.direction} Transport: Connection state changed to ${state.name}"
                            )
                            transport.state = state
                            when (state) {
                                HiveConnectionState.Connected -> {
                                    transport.connected = true
                                    transport.outgoingEvents.emit(
                                        HiveEvent(
                                            "connected"
                                        )
                                    )
                                }

                                HiveConnectionState.Disconnected -> {
                                    transport.connected = false
                                    transport.outgoingEvents.emit(
                                        HiveEvent(
                                            "disconnected"
                                        )
                                    )
                                }

                                // Failed is reported as "close", which settles a pending
                                // connectedDeferred as false.
                                HiveConnectionState.Failed -> {
                                    transport.connected = false
                                    transport.outgoingEvents.emit(
                                        HiveEvent(
                                            "close"
                                        )
                                    )
                                }

                                HiveConnectionState.Closed -> {
                                    transport.connected = false
                                    transport.outgoingEvents.emit(
                                        HiveEvent(
                                            "close"
                                        )
                                    )
                                }

                                else -> {
                                    // do nothing
                                }
                            }
                            // The events above go out even after close(), but
                            // "connectionstatechange" is forwarded only while the transport is
                            // open.
                            if (!transport.closed) {
                                transport.outgoingEvents.emit(
                                    HiveEvent(
                                        "connectionstatechange",
                                        state
                                    )
                                )
                            }
                        }
                    }

                    "@icecandidate" -> {
                        // Candidates are forwarded unchanged while the transport is open; after
                        // close() they are dropped.
                        if (!transport.closed) {
                            val iceCandidate = value.data as IceCandidate
                            transport.outgoingEvents.emit(
                                HiveEvent(
                                    "icecandidate",
                                    iceCandidate
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    class ProduceInternalJob(
        private val transport: HiveTransport,
        private val producer: HiveProducer
    ) {
        suspend operator fun invoke() {
            transport.runHandleProducer(producer)
        }
    }

    /**
     * Used by produceInternal to match the server's reply to a produce request.
     */
    class ReturnProduceFilter {
        suspend operator fun invoke(event: HiveEvent) =
            event.name == "returnProduce"
    }
}

