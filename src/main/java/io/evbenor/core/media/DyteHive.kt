package io.evbenor.core.media

import app.middleware.LiveStreamContract
import hive2.HiveConsumer
import hive2.HiveEvent
import hive2.HiveProducer
import io.evbenor.webrtc.SessionDescription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import listeners.LiveStreamStateListener
import media.edge.ConsumerToggleRequest
import observability.DyteLogger

class DyteHive {

    object NoOpAction : () -> Unit {
        override fun invoke() {}
    }

    class HandlePauseProducerSuspend(private val consumer: HiveConsumer) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            consumer.pause()
        }
    }

    class HandlePauseConsumerSuspend(
        private val hive: DyteHive,
        private val request: ConsumerToggleRequest
    ) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.socketHandler.toggleConsumer(request)
        }
    }

    class ShareMicDisconnectSuspend(private val hive: DyteHive) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.disableMic()
        }
    }

    class ShareCamDisconnectSuspend(private val hive: DyteHive) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.disableCam()
        }
    }

    class ShareScreenVideoDisconnectSuspend(private val hive: DyteHive) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.disableScreenShare()
        }
    }

    class ShareScreenDisconnectAction(private val hive: DyteHive) : () -> Unit {
        override fun invoke() {
            // invoke is not suspending, so the stop is launched on the hive scope. UserMedia is
            // released only when stopShareScreen returns true.
            hive.scope.launch {
                if (hive.stopShareScreen("Produce_Disconnected")) {
                    UserMedia.release()
                }
            }
        }
    }

    object CancelByUserAction : (LiveStreamStateListener) -> Unit {
        override fun invoke(listener: LiveStreamStateListener) {
            cancelByUser(listener)
        }

        fun cancelByUser(listener: LiveStreamStateListener) {
            listener.onCancelled("cancelled by user")
        }
    }

    object CloseConsumerAction : (LiveStreamStateListener) -> Unit {
        override fun invoke(listener: LiveStreamStateListener) {
            closeConsumer(listener)
        }

        fun closeConsumer(listener: LiveStreamStateListener) {
            listener.onConsumerClosed()
        }
    }

    object EnableConsumerAction : (LiveStreamStateListener) -> Unit {
        override fun invoke(listener: LiveStreamStateListener) {
            enableConsumer(listener)
        }

        fun enableConsumer(listener: LiveStreamStateListener) {
            listener.onConsumerEnabled(true)
        }
    }

    object StopAction : (LiveStreamStateListener) -> Unit {
        override fun invoke(listener: LiveStreamStateListener) {
            stopSession(listener)
        }

        fun stopSession(listener: LiveStreamStateListener) {
            listener.onStopped()
        }
    }

    /**
     * Handles events from one producer of a single kind. Unknown event names are ignored.
     */
    class ProducerEventCollector(
        private val producer: HiveProducer,
        private val hive: DyteHive,
        private val kind: LiveStreamContract,
        private val onClose: () -> Unit
    ) : FlowCollector<HiveEvent> {
        override suspend fun emit(value: HiveEvent) {
            handleEvent(value)
        }

        private suspend fun handleEvent(event: HiveEvent) {
            when (event.name) {
                "close" -> {
                    // With no payload there is nothing to hand to handleProducerClose, so the
                    // producer is only dropped from the map and onClose runs.
                    if (event.data == null) {
                        hive.producerMap.remove(kind.toString())
                        onClose()
                        return
                    }
                    // A non-null payload must be a map holding an "offerSdp" SessionDescription
                    // and a suspend "callback" taking the answer. A missing or mistyped entry
                    // makes these casts throw.
                    val data = event.data as Map<*, *>
                    val offerSdp = data["offerSdp"] as SessionDescription
                    val callback = data["callback"] as (suspend (answer: SessionDescription) -> Any)
                    // The reason is optional and is used only for the log line, falling back to a
                    // fixed text.
                    val reason = data["reason"] as? String ?: "Reason not provided peepoSad"
                    DyteLogger.info("DyteHive: Producer Id = ${producer.getProducerId()} closed with reason: $reason")
                    // handleProducerClose runs under transportMutex, so it never interleaves with
                    // other work that holds the same mutex.
                    hive.transportMutex.withLock {
                        hive.handleProducerClose(kind, producer, offerSdp, callback)
                    }
                    // The map is keyed by kind.toString(), so each kind has at most one entry. It
                    // is removed only after handleProducerClose returns.
                    hive.producerMap.remove(kind.toString())
                    onClose()
                }
                "trackended" -> {
                    DyteLogger.info("DyteHive: Producer Trackended for $kind")
                    // An ended CAM or MIC track leaves the producer in place. Any other kind, such
                    // as screen share, runs onClose.
                    when (kind) {
                        LiveStreamContract.CAM, LiveStreamContract.MIC -> {
                            // No action needed for cam and mic
                        }
                        else -> {
                            onClose()
                        }
                    }
                }
            }
        }
    }

    class RemoveProducerSuspend(
        private val producer: HiveProducer
    ) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            producer.close(null)
        }
    }

    class CreateProducerSuspend(
        private val hive: DyteHive,
        private val kind: LiveStreamContract,
        private val producer: HiveProducer,
        private val onClose: () -> Unit
    ) : suspend CoroutineScope.() -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            hive.handleProducer(kind, producer, onClose)
        }
    }
}
