/*
 * Checks the message envelope against bytes written out by hand, and checks that an empty payload
 * round-trips as absent.
 */
package app.net

import okio.ByteString.Companion.toByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ServerMessageTest {
    // event 3 (tag 1, varint), messageId "p-abc12" (tag 2), payload 01 02 (tag 3)
    private val wire = byteArrayOf(0x08, 0x03, 0x12, 0x07) + "p-abc12".toByteArray() + byteArrayOf(0x1a, 0x02, 0x01, 0x02)

    @Test
    fun envelopeUsesTags1To3() {
        val message = ServerMessage(3, "p-abc12", byteArrayOf(1, 2).toByteString())
        // 0x08, 0x12 and 0x1a are the protobuf keys (tag << 3 | wire type) 1<<3|0, 2<<3|2 and
        // 3<<3|2. 0x07 is the length of "p-abc12".
        assertArrayEquals(wire, MessageCodec.encode(message))
        assertEquals(message, MessageCodec.decode(wire))
    }

    @Test
    fun emptyPayloadStaysAbsent() {
        val decoded = MessageCodec.decode(MessageCodec.encode(ServerMessage(29, "x")))
        assertEquals(29, decoded.event)
        assertNull(decoded.payload)
    }
}
