package hive2

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json
import webrtc.DataChannel
import webrtc.IceCandidate

class HiveTransport {
    class TransportInitCollector(private val transport: HiveTransport) {
        suspend operator fun invoke() {
            transport.signaling.events.collect(
                HiveEventCollector(transport)
            )
        }

        class HiveEventCollector(private val transport: HiveTransport) :
            FlowCollector<HiveEvent> {
            override suspend fun emit(value: HiveEvent) {
                when (value.name) {
                    "datachannel" -> {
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
                        if (decodedMessage.count <= 0 ||
                            decodedMessage.chunkIndex !in 0 until decodedMessage.count
                        ) {
                            transport.logger.info(
                                "DyteMediaClient: HiveTransport: Invalid datachannel message chunk index ${decodedMessage.chunkIndex} of ${decodedMessage.count}"
                            )
                            return
                        }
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
                        if (transport.encodings[decodedMessage.id]?.size == decodedMessage.count &&
                            transport.encodings[decodedMessage.id]?.all { it != null } == true
                        ) {
                            val completeMessage =
                                transport.encodings[decodedMessage.id]!!.joinToString(
                                    separator = ""
                                ) { it!!.chunk }
                            transport.encodings.remove(decodedMessage.id)

                            try {
                                val parsedMessage =
                                    Json.decodeFromString(
                                        DCMessage.serializer(),
                                        completeMessage
                                    )
                                val event =
                                    HiveEvent(
                                        "datachannel",
                                        mapOf(
                                            "channel" to dataChannel,
                                            "parsedMessage" to parsedMessage
                                        )
                                    )

                                transport.outgoingEvents.emit(event)
                            } catch (err: Error) {
                                transport.logger.error(
                                    "DyteMediaClient: HiveTransport: Error assembling datachannel message chunks - $err"
                                )
                            }
                        }
                    }

                    "@connectionstatechange" -> {
                        val state =
                            value.data as HiveConnectionState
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
                            if (!transport.isClosedOf) {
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
                        if (!transport.isClosedOf) {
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

    class ReturnProduceFilter {
        suspend operator fun invoke(event: HiveEvent) =
            event.name == "returnProduce"
    }
}
