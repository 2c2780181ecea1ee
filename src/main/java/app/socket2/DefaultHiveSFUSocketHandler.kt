/*
 * Turns media-room operations into binary messages on a MediaRoomClient. Each method picks a code
 * from MediaConstants.MediaRequestType and encodes its message with encode() or the type's
 * ADAPTER. It then either awaits a reply through requestResponse and decodes it with the matching
 * response ADAPTER, or sends it through send without waiting. The two kick methods reduce the
 * reply to a Boolean from its status string. The other reply methods return the decoded message or
 * null, and the one-way methods return Unit. The only state the methods share is socketService.
 */
package app.socket2

import app.socket.MediaConstants
import app.socket.MediaRoomClient
import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.KickAllPeersRequest
import media.edge.KickAllPeersResponse
import media.edge.KickPeerRequest
import media.edge.KickPeerResponse
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest
import observability.DyteLogger

/**
 * Bridges media requests onto the room client. Request/response calls use requestResponse and decode the
 * reply. One-way calls use sendNoResponse. Inside each try block, failures are logged rather than
 * thrown.
 */
class DefaultHiveSFUSocketHandler(private val socketService: MediaRoomClient) :
    HiveSFUSocketHandler {

    /**
     * Returns true only when a reply arrives, decodes, and has a status equal to exactly
     * "success". A null reply, a decode error or any other status, such as "failed" or "Success",
     * gives false.
     */
    override suspend fun kickPeer(participantId: String): Boolean {
        DyteLogger.debug("HiveSFUSocketHandler::kickPeer $participantId")
        val requestType = MediaConstants.MediaRequestType.KICK_PEER.code
        val requestBytes = KickPeerRequest(participantId).encode()
        // This call sits outside the try, so an exception thrown by requestResponse reaches the
        // caller instead of being logged. Only decoding failures are caught below.
        val responseBytes = socketService.requestResponse(requestType, requestBytes)
        if (responseBytes == null) {
            DyteLogger.warn("HiveSFUSocketHandler::kickPeer::socket response is null")
            return false
        }
        try {
            val kickPeersResponse: KickPeerResponse = KickPeerResponse.ADAPTER.decode(responseBytes)
            return kickPeersResponse.status == "success"
        } catch (e: Exception) {
            DyteLogger.warn("HiveSFUSocketHandler::kickPeer::failed to decode KickPeerResponse")
        }
        return false
    }

    /**
     * Follows the same rules as kickPeer, but the request is built with no arguments, so no
     * participant id goes to the server alongside the KICK_ALL code.
     */
    override suspend fun kickAll(): Boolean {
        DyteLogger.debug("HiveSFUSocketHandler::kickAll")
        val requestType = MediaConstants.MediaRequestType.KICK_ALL.code
        val requestBytes = KickAllPeersRequest().encode()
        // As in kickPeer, an exception from this call is not caught here and propagates to the
        // caller.
        val responseBytes = socketService.requestResponse(requestType, requestBytes)
        if (responseBytes == null) {
            DyteLogger.warn("HiveSFUSocketHandler::kickAll::socket response is null")
            return false
        }
        try {
            val kickAllPeersResponse: KickAllPeersResponse =
                KickAllPeersResponse.ADAPTER.decode(responseBytes)
            return kickAllPeersResponse.status == "success"
        } catch (e: Exception) {
            DyteLogger.warn("HiveSFUSocketHandler::kickAll::failed to decode KickAllPeersResponse")
        }
        return false
    }

    /**
     * One-way call. The request goes out through send and no reply is awaited, so the caller
     * learns nothing about the outcome; encoding or send errors only reach the error log.
     */
    override suspend fun renegotitateSessionDescription(request: media2.RenegotiateRequest) {
        try {
            val requestType = MediaConstants.MediaRequestType.RENEGOTIATE_SESSION_DESCRIPTION.code
            val requestBytes = media2.RenegotiateRequest.ADAPTER.encode(request)

            socketService.send(requestType, requestBytes)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on renegotitate session description: ${e.message}")
        }
    }

    /**
     * Returns the decoded reply, or null on any failure. If requestResponse gives null, the !!
     * throws a NullPointerException that the catch logs, so a missing reply and a malformed reply
     * both end as null.
     */
    override suspend fun createTransport(request: media2.CreateTransportRequest): media2.CreateTransportResponse? {
        try {
            val requestType = MediaConstants.MediaRequestType.CREATE_WEBRTC_TRANSPORT.code
            val requestBytes = media2.CreateTransportRequest.ADAPTER.encode(request)
            val responseBytes: ByteArray? = socketService.requestResponse(requestType, requestBytes)
            // The !! turns a null reply into an exception here, sending control to the catch and
            // then to the final return null.
            return media2.CreateTransportResponse.ADAPTER.decode(responseBytes!!)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on create transport: ${e.message}")
        }
        return null
    }

    /**
     * Returns Unit whatever happens, so a failed toggle is visible only in the log.
     */
    override suspend fun toggleConsumer(request: ConsumerToggleRequest) {
        try {
            val requestType = MediaConstants.MediaRequestType.TOGGLE_CONSUMER.code
            val requestBytes = ConsumerToggleRequest.ADAPTER.encode(request)
            socketService.send(requestType, requestBytes)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on toggle consumer: ${e.message}")
        }
    }

    /**
     * Returns null for a missing reply, a decode error or an exception from requestResponse.
     * Callers cannot tell these cases apart from the return value.
     */
    override suspend fun leaveRoom(request: media.edge.PeerLeaveRequest): media.edge.PeerLeaveResponse? {
        try {
            val requestType = MediaConstants.MediaRequestType.LEAVE_ROOM.code
            val requestBytes = media.edge.PeerLeaveRequest.ADAPTER.encode(request)
            val responseBytes: ByteArray? = socketService.requestResponse(requestType, requestBytes)
            return media.edge.PeerLeaveResponse.ADAPTER.decode(responseBytes!!)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on leave room: ${e.message}")
        }
        return null
    }

    /**
     * Same request-reply shape as createTransport; a null reply ends as a logged
     * NullPointerException and a null result.
     */
    override suspend fun closeProducer(request: ProducerCloseRequest): ProducerClosingResponse? {
        try {
            val requestType = MediaConstants.MediaRequestType.CLOSE_PRODUCER.code
            val requestBytes = ProducerCloseRequest.ADAPTER.encode(request)
            val responseBytes = socketService.requestResponse(requestType, requestBytes)
            return ProducerClosingResponse.ADAPTER.decode(responseBytes!!)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on close producer: ${e.message}")
        }
        return null
    }

    /**
     * Encodes the producer request, awaits the reply and decodes it. Any failure on that path is
     * logged and becomes null.
     */
    override suspend fun produce(request: ProducerCreateRequest): ProducerCreateResponse? {
        try {
            val requestType = MediaConstants.MediaRequestType.PRODUCE.code
            val requestBytes = ProducerCreateRequest.ADAPTER.encode(request)
            val responseBytes = socketService.requestResponse(requestType, requestBytes)
            return ProducerCreateResponse.ADAPTER.decode(responseBytes!!)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on produce: ${e.message}")
        }
        return null
    }

    /**
     * One-way like toggleConsumer. No reply is read, so success is never confirmed here.
     */
    override suspend fun toggleProducer(request: ProducerToggleRequest) {
        try {
            val requestType = MediaConstants.MediaRequestType.TOGGLE_PRODUCER.code
            val requestBytes = ProducerToggleRequest.ADAPTER.encode(request)
            socketService.send(requestType, requestBytes)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on toggle producer: ${e.message}")
        }
    }

    /**
     * Same request-reply shape as produce, with a null result covering both a missing reply and a
     * decode failure.
     */
    override suspend fun consume(request: ConsumePeerRequest): ConsumePeerResponse? {
        try {
            val requestType = MediaConstants.MediaRequestType.CONSUME.code
            val requestBytes = ConsumePeerRequest.ADAPTER.encode(request)
            val responseBytes = socketService.requestResponse(requestType, requestBytes)
            return ConsumePeerResponse.ADAPTER.decode(responseBytes!!)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on consume: ${e.message}")
        }
        return null
    }

    /**
     * One-way close. The method returns once send returns, without any acknowledgement from the
     * server.
     */
    override suspend fun closeConsumer(request: ConsumerCloseRequest) {
        try {
            val requestType = MediaConstants.MediaRequestType.CLOSE_CONSUMER.code
            val requestBytes = ConsumerCloseRequest.ADAPTER.encode(request)
            socketService.send(requestType, requestBytes)
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on close consumer: ${e.message}")
        }
    }
}
