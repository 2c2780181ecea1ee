/*
 * Handles each event a Hive transport raises, chosen by the event's name, and answers most of them
 * by emitting a "return..." event back onto the same transport's incomingEvents flow. The
 * "connect", "consume", "produce" and "consumePeer" branches share one pattern: build a request,
 * await hive.socketHandler, force the needed reply fields non-null, convert them to WebRTC types,
 * then emit. Errors inside their try blocks are only logged, so no reply event is emitted for that
 * request. The "datachannel" branch acts on server control messages and, for an offer, writes an
 * answer or error back on the channel it came from.
 */
package io.evbenor.core.media

import dyte.stats.SessionReport
import dyte.stats.StatsReader
import hive2.HiveConsumerStateObject
import hive2.DCMessage
import hive2.HiveConnectionState
import hive2.HiveEvent
import hive2.HiveTransport
import com.shepeliev.webrtckmp.DataChannel
import com.shepeliev.webrtckmp.MediaStreamTrackKind
import com.shepeliev.webrtckmp.SessionDescriptionType
import com.shepeliev.webrtckmp.SessionDescription
import kotlinx.serialization.json.JsonPrimitive
import media.edge.ConsumePeerRequest
import media.edge.ProducerCreateRequest
import media2.CreateTransportRequest
import media2.MediaKind
import media2.SessionDescription as MediaSessionDescription
import media2.SessionTarget
import observability.DyteLogger
import sdp.SdpUtils

/**
 * isSubscriber picks the receive or send role. It sets the request target, blocks "produce" on
 * subscribers, decides whether "negotiation" channel messages are handled, and chooses which side
 * "close" tears down. Event names not listed below fall through and do nothing.
 */
internal suspend fun handleTransportEvent(
    hive: DyteHive,
    transport: HiveTransport,
    isSubscriber: Boolean,
    event: HiveEvent,
) {
    when (event.name) {
        "negotiate" -> {
            // This cast is outside any try, so a payload of another type throws to the caller
            // instead of being logged.
            val sdp = event.data as SessionDescription
            val answer = DyteHive.negotiateBridge(hive, transport, sdp)
            transport.incomingEvents.emit(HiveEvent("returnNegotiate", answer))
        }

        "connect" -> {
            val rtcSdp = event.data as SessionDescription
            // These vals are declared before the try and assigned once inside it.
            val myTransportId: String
            val sdpResp: SessionDescription
            try {
                val reqPayload =
                    CreateTransportRequest(
                        consuming = isSubscriber,
                        description =
                            MediaSessionDescription(
                                target = if (isSubscriber) SessionTarget.SUBSCRIBER else SessionTarget.PUBLISHER,
                                type = rtcSdp.type.toString().lowercase(),
                                sdp = rtcSdp.sdp,
                            ),
                    )

                // A null reply throws here and is caught below, so "returnConnect" is never
                // emitted for this request.
                val response = hive.socketHandler.createTransport(reqPayload)!!
                myTransportId = response.transport_id
                // The server-assigned id is stored on the transport before "returnConnect" is
                // emitted.
                transport.setId(myTransportId)
                val description = response.description!!
                sdpResp =
                    SessionDescription(
                        DyteHive.parseSdpTypeBridge(hive, description.type)!!,
                        description.sdp,
                    )
                transport.incomingEvents.emit(HiveEvent("returnConnect", sdpResp))
            } catch (error: Exception) {
                // Only the direction is logged; the exception itself is dropped.
                DyteLogger.error("DyteHive: ${transport.direction} connection error")
            }
        }

        "consume" -> {
            // The payload casts sit outside the try, so a missing or wrongly typed key throws to
            // the caller.
            val data = event.data as Map<*, *>
            val id = data["producerId"] as String
            val producingPeerId = data["producingPeerId"] as String

            try {
                val req = ConsumePeerRequest(
                    producing_peer_id = producingPeerId,
                    producerId = id
                )
                val res = hive.socketHandler.consume(req)!!
                // The reply map is keyed by producer id. A missing entry gives null here, and the
                // consumerId!! below then throws inside the try.
                val transportInfo = res.consumerIdsMap!!.map[id]
                val producerState = transportInfo?.producerState
                val producerTrack = transportInfo?.producerTrack
                transport.incomingEvents.emit(
                    HiveEvent(
                        "returnConsume", HiveConsumerStateObject(
                            consumerId = transportInfo!!.consumerId,
                            trackId = producerTrack!!.track_id,
                            streamId = producerTrack.stream_id,
                            screenShareOnProducer = producerState!!.screen_share,
                            pausedOnProducer = producerState.pause,
                            kind = if (producerState.kind == MediaKind.VIDEO) MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                        )
                    )
                )

            } catch (error: Exception) {
                DyteLogger.errorWithException(
                    "DyteHive: Error during consuming on server",
                    error,
                )
            }
        }

        "produce" -> {
            // Only the publishing transport creates producers.
            if (isSubscriber) return

            val data = event.data as Map<*, *>
            val rtcSdp = data["offer"] as SessionDescription
            val kind = data["kind"] as MediaStreamTrackKind
            val paused = data["paused"] as Boolean
            val appData = data["appData"] as Map<*, *>?

            // The last media section of the track's kind carries the track id
            val sdp = SdpUtils.parseSdp(rtcSdp.sdp)
            // last() throws NoSuchElementException if no section has the requested type, and this
            // is outside the try. For example, with sections audio, video, video and kind Video,
            // the third section is used.
            val mediaObject =
                sdp.media.last {
                    if (kind ==
                        MediaStreamTrackKind.Video
                    ) {
                        it.type == "video"
                    } else {
                        it.type == "audio"
                    }
                }
            // msid may be null, and trackId!! below is also outside the try.
            val trackId = mediaObject.msid

            val req =
                ProducerCreateRequest(
                    kind = kind.toString().lowercase(),
                    paused = paused,
                    screenShare = (appData?.get("screenShare") as? Boolean) ?: false,
                    description =
                        MediaSessionDescription(
                            target = SessionTarget.PUBLISHER,
                            type = rtcSdp.type.toString().lowercase(),
                            sdp = rtcSdp.sdp,
                        ),
                    msid = trackId!!,
                )

            try {
                val res = hive.socketHandler.produce(req)!!

                val description = res.description!!
                val replySdp =
                    SessionDescription(
                        DyteHive.parseSdpTypeBridge(hive, description.type)!!,
                        description.sdp,
                    )
                // The answer and the server's producer id go back together in one map under fixed
                // keys.
                val producerId = res.producerId
                transport.incomingEvents.emit(
                    HiveEvent(
                        "returnProduce",
                        mapOf(
                            "answer" to replySdp,
                            "producerId" to producerId,
                        ),
                    ),
                )
            } catch (error: Exception) {
                DyteLogger.error("DyteHive: Create Producer Error: $error")
            }
        }

        "connectionstatechange" -> {
            // Disconnected and Failed are only logged, and only while the transport is still open.
            // Every other state is ignored.
            when (event.data as HiveConnectionState) {
                HiveConnectionState.Disconnected -> {
                    if (transport.isClosed) return
                    DyteLogger.warn("DyteHive: ${transport.direction} transport disconnected")
                }

                HiveConnectionState.Failed -> {
                    if (transport.isClosed) return
                    DyteLogger.warn("DyteHive: ${transport.direction} transport failed")
                }
                else -> { }
            }

        }

        // Ignored
        "icecandidate" -> { }

        "datachannel" -> {
            val data = event.data as Map<*, *>
            val evtChannel = data["channel"] as DataChannel
            val chatMessage = data["parsedMessage"] as DCMessage

            // A publisher drops messages from the "negotiation" channel. A subscriber handles
            // messages from every channel.
            if (evtChannel.label == "negotiation" && !isSubscriber) return

            // Handle data channel control messages
            val offer: SessionDescription
            try {
                when (chatMessage.type) {
                    "consumer_toggle" -> {
                        // The value counts as muted only when its content is exactly "true". A
                        // missing key counts as unmuted and leads to a resume.
                        val muted = (chatMessage.payload["mute"] as JsonPrimitive?)?.content == "true"
                        val trackId = (chatMessage.payload["trackId"] as JsonPrimitive?)?.content
                        DyteLogger.debug("DyteHive: consumer_toggle: Id = $trackId, muted = $muted")
                        // hive.consumers is looked up by the track id from the message.
                        val consumer = hive.consumers[trackId]
                        if (consumer == null) {
                            DyteLogger.debug("DyteHive: consumer_toggle: Id = $trackId not found")
                            return
                        }
                        // The consumer is changed only when its state differs. For example,
                        // isPaused false with mute "true" pauses it, while the same mute sent
                        // again does nothing.
                        if (consumer.isPaused != muted) {
                            DyteLogger.debug("DyteHive: consumer_toggle: state is not same")
                            if (muted) {
                                hive.handlePauseConsumer(consumer.consumerId)
                            } else {
                                hive.handleResumeConsumer(consumer.consumerId)
                            }
                        }
                        return
                    }

                    "hub-disconnect" -> {
                        // A rejoin is requested only when "full-reconnect" is exactly "true". Any
                        // other value is just logged.
                        val fullReconnect = (chatMessage.payload["full-reconnect"] as JsonPrimitive?)?.content == "true"
                        DyteLogger.debug("DyteHive: media hub disconnected, full reconnect: $fullReconnect")
                        if (fullReconnect) {
                            hive.eventFlow.emit(HiveEvent("rejoin"))
                        }
                        return
                    }

                    "publisher" -> {
                        val err = (chatMessage.payload["error"] as JsonPrimitive?)?.content
                        // Only a "general-failure" error asks hive to reconnect this transport.
                        // Other errors are ignored.
                        if (err == "general-failure") {
                            hive.eventFlow.emit(HiveEvent("reconnect_transport", transport))
                        }
                        return
                    }

                    "offer" -> {
                        // A missing "sdp" throws here and is caught below, so no answer is
                        // written.
                        val sdpStr = (chatMessage.payload["sdp"] as JsonPrimitive?)?.content!!
                        offer = SessionDescription(
                            SessionDescriptionType.Offer,
                            sdpStr.replace("\\r\\n", "\n"))
                    }

                    else -> {
                        DyteLogger.warn("DyteHive: Unknown datachannel event received from hive node: ${chatMessage.type}")
                        return
                    }
                }
            } catch (err: Exception) {
                // Any failure while reading the message ends handling here, so no answer is sent.
                DyteLogger.warn("DyteHive: Unable to handle the incoming datachannel message on ${evtChannel.label}")
                return
            }

            try {
                var answer: DCMessage
                try {
                    // The remote offer is applied to the transport, and the description it returns
                    // is sent back as the answer.
                    val respSdp = transport.setRemoteOffer(offer)
                    answer = DCMessage(
                        type = "answer",
                        payload = mapOf(
                            "type" to JsonPrimitive(respSdp.type.toString().lowercase()),
                            "sdp" to JsonPrimitive(respSdp.sdp),
                        ),
                    )
                } catch (err: Exception) {
                    DyteLogger.warn("DyteHive: datachannel:events error: $err")
                    // A null exception message falls back to the exception's string form.
                    answer = DCMessage(type = "error", payload = mapOf("error" to JsonPrimitive(err.message ?: err.toString())))
                }
                // The reply, either an answer or an error, is written in chunks to the channel
                // that carried the offer. A write failure is caught and logged by the outer
                // handler.
                DyteHive.writeChunkedBridge(hive, answer, evtChannel)
            } catch (err: Exception) {
                DyteLogger.warn("DyteHive: Unable to handle the incoming datachannel message on ${evtChannel.label}")
            }
        }

        "consumePeer" -> {
            val peerId = event.data as String
            try {
                // Only the peer id is given, with no producer id, so the reply may hold several
                // consumers.
                val req = ConsumePeerRequest(peerId)
                val res = hive.socketHandler.consume(req)!!
                // mapValues keeps the reply's keys and converts each entry the same way as
                // "consume". A single entry without producerTrack or producerState throws and
                // drops the whole reply.
                val consumers = res.consumerIdsMap!!.map.mapValues {
                    it.value.run {
                        HiveConsumerStateObject(
                            consumerId = consumerId,
                            trackId = producerTrack!!.track_id,
                            streamId = producerTrack.stream_id,
                            screenShareOnProducer = producerState!!.screen_share,
                            pausedOnProducer = producerState.pause,
                            kind = if (producerState.kind == MediaKind.VIDEO) MediaStreamTrackKind.Video else MediaStreamTrackKind.Audio,
                        )
                    }
                }
                transport.incomingEvents.emit(HiveEvent("returnConsumePeer", consumers))
            } catch (e: Exception) {
                DyteLogger.error("DyteHive: consumePeer error: $e")
            }
        }

        "close" -> {
            // On the receive side, every consumer's stats are unregistered, the receive transport
            // is cleared, and the method returns before the closing log line. That log line is
            // therefore written only for the send side.
            if (isSubscriber) {
                for (consumer in hive.consumers.values) {
                    hive.callStatsClient.unregisterConsumer(StatsReader(true, remoteSource = consumer))
                }
                DyteHive.setRecvTransportBridge(hive, null)
                return
            } else {
                // On the send side, every producer's stats are unregistered before the send
                // transport is cleared.
                for (producer in hive.producers.values) {
                    hive.callStatsClient.unregisterProducer(SessionReport(true, remoteSession = producer))
                }
                DyteHive.setSendTransportBridge(hive, null)
            }
            DyteLogger.debug("DyteHive: ${transport.direction} with id = ${transport.peerId} closed")
        }

    }
}
