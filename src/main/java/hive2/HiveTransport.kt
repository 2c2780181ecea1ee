package hive2

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import webrtc.TrackEvent
import webrtc.TrackKinds
import webrtc.TrackState

class HiveTransport {

    private class TransportEventSink(
        private val transport: HiveTransport,
    ) : FlowCollector<HiveEvent> {
        override suspend fun emit(value: HiveEvent) {
            handleEvent(value)
        }

        suspend fun handleEvent(event: HiveEvent) {
            when (event.name) {
                "connected" -> {
                    // A CompletableDeferred completes only once, so whichever of "connected",
                    // "disconnect" or "close" arrives first fixes the result and later events are
                    // ignored.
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
            transport._onTrack(event)
        }
    }

    private class CloseEventFilter : suspend (HiveEvent) -> Boolean {
        /**
         * Each of these filters matches one exact event name.
         */
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "close"
        }
    }

    private class ConnectAnswerHandler : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "returnConnect"
        }
    }

    private class ConsumePeerAnswerHandler : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "returnConsumePeer"
        }
    }

    private class ConsumeAnswerHandler : suspend (HiveEvent) -> Boolean {
        override suspend fun invoke(event: HiveEvent): Boolean {
            return event.name == "returnConsume"
        }
    }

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
                if (sender?.let { TrackKinds.stateOf(it) } is TrackState.Ended) {
                    // Every exit path cancels the job before settling the deferred.
                    job.cancel()
                    deferred.completeExceptionally(error)
                    return
                }

                val mid = message.mid
                // Metadata must be non-null here; the track and receiver are stored under mid
                // before the consumer exists.
                transport.signaling.tracks[mid] = message.metadata!!
                transport.signaling.receivers[mid] = message.receiver

                sender!!.enabled = true

                val producerOptions = ProducerOptions(
                    consumerDetails.consumerId,
                    consumerDetails.producerId,
                    consumerDetails.producingPeerId,
                    sender.parameters,
                    consumerDetails.isProducerPaused,
                    consumerDetails.appData,
                    mid,
                    transport.signaling,
                    sender,
                    true,
                    transport.ssrcOf(sender),
                )
                val consumer = HiveConsumer(
                    producerOptions,
                    transport.coroutineScope,
                    transport.logger,
                )
                // Keyed by consumerId, so a repeated id replaces the earlier consumer.
                transport.consumers[consumerDetails.consumerId] = consumer

                ++transport.retryCount
                transport._handleConsumer(consumer, transport.coroutineScope)

                transport.logger.debug(
                    "DyteMediaClient: HiveTransport: Consumer created for producerId = " +
                        "${consumerDetails.producerId} trackId = ${consumerDetails.trackId} " +
                        "producingPeerId = ${consumerDetails.producingPeerId} " +
                        "+ kind = ${consumerDetails.kind}",
                )

                // The deferred completes only after this emit returns.
                transport.outgoingEvents.emit(HiveEvent("newconsumer", consumer))
                job.cancel()
                deferred.complete(consumer)
            } catch (e: Error) {
                transport.logger.debug("ConsumerDebug: Error while creating consumer: " + e)
                job.cancel()
                deferred.completeExceptionally(error)
            }
        }
    }

    private class InitEventCollector(
        private val transport: HiveTransport,
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Feeds the transport's own outgoing events into the sink, so connection state follows
            // what the transport emits; collect suspends for as long as the flow keeps running.
            transport.outgoingEvents.collect(TransportEventSink(transport))
        }
    }

}
