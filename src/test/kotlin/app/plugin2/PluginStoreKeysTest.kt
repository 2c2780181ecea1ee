/*
 * Checks that DefaultPluginsSocketHandler turns plugin store calls into socket messages and turns
 * socket messages back into commands. RecordingClient keeps every send and every notification
 * handler. The first test reads the single outgoing frame and decodes it with the protobuf
 * adapter. The second test plays the server by invoking the stored handler for the get-keys
 * opcode. It must start collecting commands before it delivers a message, because that handler can
 * only be reached once something has been put in the map under that code.
 */
package app.plugin2

import app.socket.EventListener
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okio.ByteString.Companion.encodeUtf8
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import socket.plugin.PluginStoreInsertKeysRequest
import socket.plugin.PluginStoreItem
import socket.plugin.PluginStoreResponse

class PluginStoreKeysTest {
    /**
     * Client that does no network work: requestResponse always answers null, send only appends to
     * sent, and handlers is where the code under test leaves its notification callbacks.
     */
    private class RecordingClient : MediaRoomClient {
        val sent = mutableListOf<Triple<Int, ByteArray?, String?>>()
        val handlers = ConcurrentHashMap<Int, MessageHandler>()
        override suspend fun requestResponse(type: Int, data: ByteArray?, args: String?): ByteArray? = null
        override suspend fun awaitMessage() {}
        override fun close(reason: String) {}
        override fun setEventListener(listener: EventListener) {}
        override fun setNotificationHandler(type: Int, handler: MessageHandler) { handlers[type] = handler }
        override fun registerHandler(type: Int, handler: MessageHandler) { handlers.remove(type) }
        override suspend fun send(type: Int, data: ByteArray?, args: String?) { sent += Triple(type, data, args) }
        override suspend fun getStatus() {}
    }

    @Test
    fun insertedKeysGoOutUnderTheirKeyWithTheJsonPayload() = runBlocking {
        val client = RecordingClient()
        DefaultPluginsSocketHandler(client, Json).insertStoreKeys(
            "p1", "votes",
            listOf(
                PluginStoreApi.PluginStoreKeyEntry("a", JsonObject(mapOf("n" to JsonPrimitive(1)))),
                PluginStoreApi.PluginStoreKeyEntry("b", null),
            ),
            "req-1",
        )

        // The whole batch must go out as exactly one frame, and the frame's third part is the
        // request id passed to insertStoreKeys.
        val (type, bytes, requestId) = client.sent.single()
        assertEquals(PluginOpcode.STORE_INSERT_KEYS.value, type)
        assertEquals("req-1", requestId)
        val request = PluginStoreInsertKeysRequest.ADAPTER.decode(bytes!!)
        assertEquals("p1", request.plugin_id)
        assertEquals("votes", request.store_name)
        assertEquals(listOf("a", "b"), request.insert_keys.map { it.store_key })
        // A JSON payload travels as its compact UTF-8 text, and an entry with a null payload sends
        // no payload rather than an empty body.
        assertEquals("{\"n\":1}", request.insert_keys[0].payload?.utf8())
        assertNull(request.insert_keys[1].payload)
    }

    @Test
    fun fetchedItemsComeBackUnderTheirKeysAndUnreadablePayloadsAsEmptyObjects() = runBlocking {
        val client = RecordingClient()
        val handler = DefaultPluginsSocketHandler(client, Json)
        // Collection starts in async before the handler lookup below, so the first command the
        // handler produces is captured.
        val command = async { handler.observeCommands().first() }
        val code = PluginOpcode.STORE_GET_KEYS.value
        // Polls every 5 ms for up to 5 s, because getValue further down throws if no handler has
        // been stored under the code yet.
        withTimeout(5_000) { while (client.handlers[code] == null) delay(5) }

        val response = PluginStoreResponse(
            plugin_id = "p1",
            store_name = "votes",
            store_items = listOf(
                PluginStoreItem("t1", "peer-1", "a", "{\"n\":2}".encodeUtf8()),
                PluginStoreItem("t2", "peer-2", "b", "not json".encodeUtf8()),
            ),
        )
        client.handlers.getValue(code).onMessage(code, "req-2", PluginStoreResponse.ADAPTER.encode(response))

        val store = withTimeout(5_000) { command.await() } as PluginCommand.StoreGetKeys
        assertEquals("req-2", store.id)
        assertEquals("p1", store.pluginStore.pluginId)
        assertEquals(listOf("a", "b"), store.pluginStore.storeItems.map { it.key })
        assertEquals(listOf("peer-1", "peer-2"), store.pluginStore.storeItems.map { it.peerId })
        assertEquals(JsonObject(mapOf("n" to JsonPrimitive(2))), store.pluginStore.storeItems[0].payload)
        // The second payload is not valid JSON, so it arrives as an empty object instead of
        // failing the whole response.
        assertEquals(JsonObject(emptyMap()), store.pluginStore.storeItems[1].payload)
    }
}
