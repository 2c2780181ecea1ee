/*
 * Round-trips generated protobuf messages through their Wire adapters. Field values, explicitly
 * set zero and empty values, and unknown tags must all survive a decode and re-encode, and must
 * count in equality. The check helper encodes the same message through a ProtoWriter and through
 * encodeByteString and expects identical bytes. It also expects encodedSize to equal that byte
 * count, and then decodes the bytes back to the original message.
 */
package polls

import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoWriter
import media.edge.ConsumePeerResponse
import media.edge.GeoLocation
import media.edge.PeerJoinRequest
import media2.ConsumerInfo
import media2.ProducerIdToConsumerMap
import media2.ProducerState
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import socket.plugin.PluginStoreItem

class MessageRoundTripTest {
  @Test
  fun adapterRoundTripKeepsFieldsUnknownFieldsAndPresence() {
    val option = PollOption(text = "yes", count = 0L, votes = listOf(PollVote(user_id = "u1", name = "Ann")))
    val poll = Poll(poll_id = "p1", created_by = "Ann", question = "Lunch?", options = listOf(option),
      hide_votes = true, votes = listOf("u1"))
    // Covers a nested repeated message and a repeated string in a single round trip.
    assertEquals(poll, Poll.ADAPTER.decode(Poll.ADAPTER.encode(poll)))

    // An explicit 0 count stays apart from an unset one.
    assertEquals(0L, PollOption.ADAPTER.decode(PollOption.ADAPTER.encode(option)).count)
    assertNull(PollOption.ADAPTER.decode(PollOption.ADAPTER.encode(PollOption(text = "no"))).count)

    // Unknown tags survive a decode and encode, and count in equality.
    val extra = okio.Buffer().apply { writeByte(9 shl 3 or 2); writeByte(2); writeUtf8("hi") }.readByteString()
    val item = PluginStoreItem(store_key = "k", payload = "v".encodeUtf8())
    // Appended after the item's own bytes, so the decoder meets tag 9 as an unknown field.
    val withExtra = PluginStoreItem.ADAPTER.decode(PluginStoreItem.ADAPTER.encodeByteString(item).toByteArray() + extra.toByteArray())
    assertEquals(extra, withExtra.unknownFields)
    // The unknown field alone makes the decoded item unequal to the original.
    assertNotEquals(item, withExtra)
    assertEquals(withExtra, PluginStoreItem.ADAPTER.decode(PluginStoreItem.ADAPTER.encode(withExtra)))
  }

  @Test
  fun forwardAndReverseEncodeAgreeOnNestedAndNullableMessages() {
    // Fields set to empty strings and -0f test nullable fields holding default-like values.
    val join = PeerJoinRequest(display_name = "", room_uuid = "r1", location = GeoLocation(latitude = -0f, region = ""))
    val consume = ConsumePeerResponse(status = true, consumerIdsMap = ProducerIdToConsumerMap(
      mapOf("p1" to ConsumerInfo(consumerId = "c1", producerState = ProducerState(producer_id = "p1", pause = true)))))
    // Runs the writer and size checks on both a nested message and a message holding a map of
    // nested messages.
    check(PeerJoinRequest.ADAPTER, join)
    check(ConsumePeerResponse.ADAPTER, consume)
    // An empty nullable string is sent and stays apart from null.
    val decoded = PeerJoinRequest.ADAPTER.decode(PeerJoinRequest.ADAPTER.encode(join))
    assertEquals("", decoded.display_name)
    assertEquals("", decoded.location!!.region)
    // A field that was never set decodes as null, not as an empty string.
    assertNull(decoded.meeting_id)
  }

  private fun <M : Any> check(adapter: ProtoAdapter<M>, message: M) {
    // Encodes through a ProtoWriter into a buffer; the lines below compare this with the adapter's
    // other encoding path.
    val forward = okio.Buffer().also { adapter.encode(ProtoWriter(it), message) }.readByteString()
    assertEquals(forward, adapter.encodeByteString(message))
    // encodedSize must predict the exact number of bytes written.
    assertEquals(forward.size, adapter.encodedSize(message))
    assertEquals(message, adapter.decode(forward))
  }
}
