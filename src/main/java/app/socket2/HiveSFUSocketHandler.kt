/*
 * Declares the media-server calls a hive-based room makes over the socket service. Every member is
 * a suspend function, so each must be called from a coroutine. Calls that return a response give a
 * nullable type, which callers must check before use. toggleConsumer, toggleProducer,
 * closeConsumer and renegotitateSessionDescription return nothing.
 */
package app.socket2

import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.PeerLeaveRequest
import media.edge.PeerLeaveResponse
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest
import media2.CreateTransportRequest
import media2.CreateTransportResponse
import media2.RenegotiateRequest

/**
 * The media server's signalling over the socket service: transports, producers, consumers, kicks.
 */
interface HiveSFUSocketHandler {
    /**
     * kickPeer and kickAll report their outcome only as a Boolean, with no response body.
     */
    suspend fun kickPeer(participantId: String): Boolean
    suspend fun kickAll(): Boolean
    suspend fun renegotitateSessionDescription(request: RenegotiateRequest)
    suspend fun createTransport(request: CreateTransportRequest): CreateTransportResponse?
    suspend fun toggleConsumer(request: ConsumerToggleRequest)
    suspend fun leaveRoom(request: PeerLeaveRequest): PeerLeaveResponse?
    suspend fun closeProducer(request: ProducerCloseRequest): ProducerClosingResponse?
    suspend fun produce(request: ProducerCreateRequest): ProducerCreateResponse?
    suspend fun toggleProducer(request: ProducerToggleRequest)
    suspend fun consume(request: ConsumePeerRequest): ConsumePeerResponse?
    suspend fun closeConsumer(request: ConsumerCloseRequest)
}
