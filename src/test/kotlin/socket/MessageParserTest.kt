/*
 * Tests MessageParser on JSON pushes built by push(). Each known type string must map to its event
 * enum and payload model. Models shared by several events must keep each event's own type. Plugin
 * data must stay as raw JSON. An unknown type or a missing payload must throw
 * IllegalArgumentException.
 */
package socket

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import signaling.WebSocketEvent
import socket.inbound.WebSocketConsumerControl
import socket.inbound.WebSocketMeetingPeerUser
import socket.inbound.WebSocketPeerMuted
import socket.inbound.WebSocketPluginMessage

class MessageParserTest {
    private val parser = MessageParser()

    /**
     * Builds {"type":path,"payload":payload}, and a null payload leaves out the payload key
     * entirely.
     */
    private fun push(path: String, payload: String?) =
        """{"type":"$path"""" + (if (payload != null) ""","payload":$payload}""" else "}")

    @Test
    fun peerJoinedDecodesThePeer() {
        // The unknown extra field must not stop the peer from decoding.
        val event = parser.parse(push("websocket/peer-joined", """{"id":"p1","name":"Ann","isHost":true,"extra":{}}"""))
        assertEquals(WebSocketEvent.WEB_SOCKET_PEER_JOINED, event.type)
        val peer = event.payload as WebSocketMeetingPeerUser
        assertEquals("p1", peer.id)
        assertEquals("Ann", peer.name)
        assertTrue(peer.isHost)
    }

    @Test
    fun sharedModelsKeepTheirEventType() {
        val muted = parser.parse(push("websocket/peer-muted", """{"peerId":"p2"}"""))
        val unmuted = parser.parse(push("websocket/peer-unmuted", """{"peerId":"p2"}"""))
        assertEquals(WebSocketEvent.WEB_SOCKET_PEER_MUTED, muted.type)
        assertEquals(WebSocketEvent.WEB_SOCKET_PEER_UNMUTED, unmuted.type)
        // Muted and unmuted share the WebSocketPeerMuted model and are told apart only by event
        // type.
        assertEquals("p2", (unmuted.payload as WebSocketPeerMuted).peerId)
        val paused = parser.parse(push("websocket/consumer-paused", """{"consumerId":"c1","peerId":"p2"}"""))
        assertEquals("c1", (paused.payload as WebSocketConsumerControl).consumerId)
    }

    @Test
    fun pluginPayloadStaysRaw() {
        val event = parser.parse(push("websocket/plugin-event", """{"id":"pl","data":{"x":1}}"""))
        // data is kept as a JSON element, and its string form is the compact JSON text.
        assertEquals("{\"x\":1}", (event.payload as WebSocketPluginMessage).payload["data"].toString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun unknownEventIsRejected() {
        parser.parse(push("websocket/nothing", "{}"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun missingPayloadIsRejected() {
        // kicked counts as a known event, so the throw comes from the missing payload, not from
        // the type.
        parser.parse(push("websocket/kicked", null))
    }
}
