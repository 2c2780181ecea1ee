/*
 * Translates plugin operations into opcode-tagged binary messages on a media room socket, and
 * turns incoming socket notifications back into plugin commands. Outgoing calls build a request
 * message, encode it with its message adapter, and send it. Add, remove and list calls wait on
 * requestResponse. The enable, disable, custom event and store calls use send with a
 * caller-supplied requestId. Incoming traffic goes through one MessageHandler registered for
 * twelve opcodes, which decodes each payload into a PluginCommand and pushes it into a
 * callbackFlow. JSON plugin data crosses the wire as UTF-8 text, converted by the companion
 * helpers.
 */
package app.plugin2

import app.socket.MediaRoomClient
import app.socket.MessageHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8
import socket.plugin.AddPluginRequest
import socket.plugin.DisablePluginForPeersRequest
import socket.plugin.DisablePluginForRoomRequest
import socket.plugin.DisablePluginResponse
import socket.plugin.EnablePluginForPeersRequest
import socket.plugin.EnablePluginForRoomRequest
import socket.plugin.EnablePluginResponse
import socket.plugin.EnablePluginsResponse
import socket.plugin.PluginEventResponse
import socket.plugin.PluginEventToPeersRequest
import socket.plugin.PluginEventToRoomRequest
import socket.plugin.PluginStoreDeleteKeysRequest
import socket.plugin.PluginStoreDeleteRequest
import socket.plugin.PluginStoreGetKeysRequest
import socket.plugin.PluginStoreInsertKeysRequest
import socket.plugin.PluginStoreResponse
import socket.plugin.RemovePluginRequest
import socket.plugin.StoreKeys

/**
 * Holds no state of its own beyond the injected socket client and the Json instance; the same Json
 * is used both to serialize outgoing plugin data and to parse incoming payloads, so both
 * directions share one configuration.
 */
class DefaultPluginsSocketHandler(
    private val socketService: MediaRoomClient,
    private val json: Json,
) : PluginStoreApi {
    // region send

    override suspend fun addPlugin(pluginId: String, staggered: Boolean) {
        // The staggered flag is forwarded unchanged in the request; this class does not interpret
        // it.
        val data = AddPluginRequest(
            plugin_id = pluginId,
            staggered = staggered,
        )

        // Suspends until requestResponse returns, but the reply bytes are discarded, so completing
        // normally only means the call itself did not throw.
        socketService.requestResponse(
            opcode = PluginOpcode.ADD_PLUGIN.value,
            data = AddPluginRequest.ADAPTER.encode(data),
        )
    }

    override suspend fun getActivePlugins(): List<PluginStoreApi.ActivePlugin> {
        return try {
            // A null reply short-circuits to an empty list from inside the try, so "no data" and
            // "no active plugins" look the same to callers.
            val response = socketService.requestResponse(
                opcode = PluginOpcode.GET_PLUGINS.value,
                data = null,
            ) ?: return emptyList()
            val result = EnablePluginsResponse.ADAPTER.decode(response)
            // Each decoded plugin entry becomes one ActivePlugin with only its id and enabledBy;
            // list order follows the decoded message.
            result.plugins.map {
                PluginStoreApi.ActivePlugin(
                    id = it.pluginId,
                    enabledBy = it.enabledBy
                )
            }
        } catch (e: Exception) {
            // Any exception raised while requesting or decoding surfaces to the caller as this
            // single exception type with a fixed message.
            throw Exception("Failed to get active plugins from server")
        }
    }

    override suspend fun removePlugin(pluginId: String) {
        val data = RemovePluginRequest(
            plugin_id = pluginId,
        )

        socketService.requestResponse(
            opcode = PluginOpcode.REMOVE_PLUGIN.value,
            data = RemovePluginRequest.ADAPTER.encode(data),
        )
    }

    /**
     * Unlike addPlugin, this returns without reading a reply; any resulting notification arrives
     * through observeCommands, where the command's id comes from the incoming message's requestId.
     */
    override suspend fun enablePluginForRoom(pluginId: String, requestId: String) {
        val data = EnablePluginForRoomRequest(
            pluginId = pluginId,
        )

        socketService.send(
            opcode = PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value,
            data = EnablePluginForRoomRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    override suspend fun disablePluginForRoom(pluginId: String, requestId: String) {
        val data = DisablePluginForRoomRequest(
            plugin_id = pluginId,
        )

        socketService.send(
            opcode = PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value,
            data = DisablePluginForRoomRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    /**
     * peerIds is copied into the request as given, including an empty list; no filtering or
     * deduplication happens here.
     */
    override suspend fun enablePluginForPeers(pluginId: String, peerIds: List<String>, requestId: String) {
        val data = EnablePluginForPeersRequest(
            plugin_id = pluginId,
            peer_ids = peerIds,
        )

        socketService.send(
            opcode = PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value,
            data = EnablePluginForPeersRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    override suspend fun disablePluginForPeers(pluginId: String, peerIds: List<String>, requestId: String) {
        val data = DisablePluginForPeersRequest(
            plugin_id = pluginId,
            peer_ids = peerIds,
        )

        socketService.send(
            opcode = PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value,
            data = DisablePluginForPeersRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    /**
     * The JSON element is serialized with the shared Json and sent as UTF-8 bytes, so a receiver
     * must parse it back as JSON text, as toEventPayload does.
     */
    override suspend fun sendCustomEventToRoom(pluginId: String, pluginData: JsonElement, requestId: String) {
        val data = PluginEventToRoomRequest(
            pluginId = pluginId,
            pluginData = toPluginPayload(json, pluginData),
        )

        socketService.send(
            opcode = PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value,
            data = PluginEventToRoomRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    override suspend fun sendCustomEventToPeers(
        pluginId: String,
        peerIds: List<String>,
        pluginData: JsonElement,
        requestId: String,
    ) {
        // Same shape as the room variant, plus the list of target peers; peerIds is passed through
        // untouched.
        val data = PluginEventToPeersRequest(
            pluginId = pluginId,
            peerIds = peerIds,
            pluginData = toPluginPayload(json, pluginData),
        )

        socketService.send(
            opcode = PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value,
            data = PluginEventToPeersRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    /**
     * Each entry becomes one StoreKeys; an entry whose payload is null keeps a null payload
     * instead of being serialized, so a key can be sent without data.
     */
    override suspend fun insertStoreKeys(pluginId: String, storeName: String, entries: List<PluginStoreApi.PluginStoreKeyEntry>, requestId: String) {
        val data = PluginStoreInsertKeysRequest(
            plugin_id = pluginId,
            store_name = storeName,
            insert_keys = entries.map { entry ->
                StoreKeys(
                    store_key = entry.key,
                    payload = entry.payload?.let { toPluginPayload(json, it) },
                )
            },
        )

        socketService.send(
            opcode = PluginOpcode.STORE_INSERT_KEYS.value,
            data = PluginStoreInsertKeysRequest.ADAPTER.encode(data),
            requestId = requestId,
        )
    }

    /**
     * Only key names are sent; StoreKeys is built from the key alone, and the stored values come
     * back later as a StoreGetKeys command.
     */
    override suspend fun getStoreKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String) {
        val data = PluginStoreGetKeysRequest(
            plugin_id = pluginId,
            store_name = storeName,
            get_keys = keys.map { StoreKeys(it) },
        )

        socketService.send(
            opcode = PluginOpcode.STORE_GET_KEYS.value,
            data = PluginStoreGetKeysRequest.ADAPTER.encode(data),
            requestId = requestId
        )
    }

    /**
     * Like getStoreKeys, only key names are sent; the server's answer arrives as a StoreDeleteKeys
     * command.
     */
    override suspend fun deleteStoreKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String) {
        val data = PluginStoreDeleteKeysRequest(
            pluginId = pluginId,
            storeName = storeName,
            deleteKeys = keys.map { StoreKeys(it) },
        )

        socketService.send(
            opcode = PluginOpcode.STORE_DELETE_KEYS.value,
            data = PluginStoreDeleteKeysRequest.ADAPTER.encode(data),
            requestId = requestId
        )
    }

    /**
     * Targets a whole store by plugin id and store name, with no key list.
     */
    override suspend fun deleteStoreData(pluginId: String, storeName: String, requestId: String) {
        val data = PluginStoreDeleteRequest(
            pluginId = pluginId,
            storeName = storeName,
        )

        socketService.send(
            opcode = PluginOpcode.STORE_DELETE.value,
            data = PluginStoreDeleteRequest.ADAPTER.encode(data),
            requestId = requestId
        )
    }

    // endregion send

    // region receive

    override fun observeCommands(): Flow<PluginCommand> = callbackFlow {
        // The anonymous handler captures this callbackFlow's producer scope, so every collection
        // of the flow builds its own handler and registers it separately. flowOn moves the builder
        // block to Dispatchers.Default, while onMessage still runs on whatever thread the socket
        // client calls it from.
        val handler = object : MessageHandler {
            override fun onMessage(opcode: Int, requestId: String?, payload: ByteArray?) {
                decodeAndEmit(opcode, requestId, payload, this@callbackFlow)
            }
        }

        // The handler is registered before suspending, so notifications can reach the channel as
        // soon as the flow starts collecting.
        addHandlers(handler)

        // awaitClose keeps the builder suspended until the collector cancels or the channel
        // closes, and then runs its block. callbackFlow requires this call; returning without it
        // fails the flow with an IllegalStateException.
        awaitClose {
            removeHandlers(handler)
        }
    }.flowOn(Dispatchers.Default)

    /**
     * Decodes one raw notification and offers the resulting command to the flow. Several early
     * exits emit nothing: an unknown opcode, a null payload for a known opcode, or any exception
     * during decoding or conversion.
     */
    private fun decodeAndEmit(
        opcode: Int,
        requestId: String?,
        payload: ByteArray?,
        emitter: ProducerScope<PluginCommand>,
    ) {
        try {
            // Each branch maps one opcode to one PluginCommand subtype. The opcode set here must
            // stay in step with addHandlers, or registered opcodes will fall through to else and
            // be ignored.
            val command = when (opcode) {
                PluginOpcode.ADD_PLUGIN.value -> {
                    // The local payload shadows the nullable parameter, and return leaves
                    // decodeAndEmit entirely, so a notification with no body is silently skipped.
                    val payload = payload ?: return
                    val notification = EnablePluginResponse
                        .ADAPTER
                        .decode(payload)

                    // Unlike the enable branches, AddPlugin carries no request id, so requestId is
                    // unused for this opcode.
                    PluginCommand.AddPlugin(
                        pluginId = notification.pluginId,
                        enabledBy = notification.enabledBy,
                    )
                }

                PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value -> {
                    val payload = payload ?: return
                    val notification = EnablePluginResponse
                        .ADAPTER
                        .decode(payload)

                    PluginCommand.EnablePluginForPeers(
                        id = requestId,
                        pluginId = notification.pluginId,
                        enabledBy = notification.enabledBy,
                    )
                }

                PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value -> {
                    val payload = payload ?: return
                    val notification = EnablePluginResponse
                        .ADAPTER
                        .decode(payload)

                    PluginCommand.EnablePluginForRoom(
                        id = requestId,
                        pluginId = notification.pluginId,
                        enabledBy = notification.enabledBy,
                    )
                }

                PluginOpcode.REMOVE_PLUGIN.value -> {
                    val payload = payload ?: return
                    // Disable and remove notifications share DisablePluginResponse, whose fields
                    // use snake_case names, unlike EnablePluginResponse.
                    val notification = DisablePluginResponse
                        .ADAPTER
                        .decode(payload)

                    // As with AddPlugin, RemovePlugin carries no request id.
                    PluginCommand.RemovePlugin(
                        pluginId = notification.plugin_id,
                        disabledBy = notification.disabled_by,
                    )
                }

                PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value -> {
                    val payload = payload ?: return
                    val notification = DisablePluginResponse
                        .ADAPTER
                        .decode(payload)

                    PluginCommand.DisablePluginForPeers(
                        id = requestId,
                        pluginId = notification.plugin_id,
                        disabledBy = notification.disabled_by,
                    )
                }

                PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value -> {
                    val payload = payload ?: return
                    val notification = DisablePluginResponse
                        .ADAPTER
                        .decode(payload)

                    PluginCommand.DisablePluginForRoom(
                        id = requestId,
                        pluginId = notification.plugin_id,
                        disabledBy = notification.disabled_by,
                    )
                }

                PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value -> {
                    val payload = payload ?: return
                    val notification = PluginEventResponse
                        .ADAPTER
                        .decode(payload)

                    // If the event bytes are not valid JSON, parsing throws, the outer catch
                    // swallows it, and the whole event is dropped. This differs from toKeyStore,
                    // which substitutes an empty object per item.
                    PluginCommand.CustomPluginEventToPeers(
                        id = requestId,
                        pluginId = notification.pluginId,
                        pluginData = toEventPayload(json, notification.pluginData),
                    )
                }

                PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value -> {
                    val payload = payload ?: return
                    val notification = PluginEventResponse
                        .ADAPTER
                        .decode(payload)

                    PluginCommand.CustomPluginEventToRoom(
                        id = requestId,
                        pluginId = notification.pluginId,
                        pluginData = toEventPayload(json, notification.pluginData),
                    )
                }

                PluginOpcode.STORE_INSERT_KEYS.value -> {
                    val payload = payload ?: return
                    // The three key-level store opcodes all decode a PluginStoreResponse and
                    // convert it the same way; they differ only in which command wraps the result.
                    val keyStore = toKeyStore(
                        PluginStoreResponse
                            .ADAPTER
                            .decode(payload),
                        json,
                    )

                    PluginCommand.StoreInsertKeys(
                        id = requestId,
                        pluginStore = keyStore,
                    )
                }

                PluginOpcode.STORE_GET_KEYS.value -> {
                    val payload = payload ?: return
                    val keyStore = toKeyStore(
                        PluginStoreResponse
                            .ADAPTER
                            .decode(payload),
                        json,
                    )

                    PluginCommand.StoreGetKeys(
                        id = requestId,
                        pluginStore = keyStore,
                    )
                }

                PluginOpcode.STORE_DELETE_KEYS.value -> {
                    val payload = payload ?: return
                    val keyStore = toKeyStore(
                        PluginStoreResponse
                            .ADAPTER
                            .decode(payload),
                        json,
                    )

                    PluginCommand.StoreDeleteKeys(
                        id = requestId,
                        pluginStore = keyStore,
                    )
                }

                PluginOpcode.STORE_DELETE.value -> {
                    val payload = payload ?: return
                    // STORE_DELETE reads only plugin_id and store_name from the response; any
                    // store_items in it are ignored.
                    PluginStoreResponse
                        .ADAPTER
                        .decode(payload)
                        .let { data ->
                            PluginCommand.StoreDelete(
                                id = requestId,
                                pluginId = data.plugin_id,
                                storeName = data.store_name,
                            )
                        }
                }

                else -> return
            }

            // trySend does not suspend, so it can be called from the socket callback thread. Its
            // result is not checked, so if the channel buffer is full or already closed the
            // command is lost.
            emitter.trySend(command)
        } catch (e: Exception) {
            // Messages that cannot be decoded or delivered are dropped
        }
    }

    // endregion receive

    private fun addHandlers(
        handler: MessageHandler,
    ) {
        // One handler instance serves all twelve opcodes, and decodeAndEmit tells them apart by
        // the opcode argument it receives.
        socketService.apply {
            setNotificationHandler(PluginOpcode.ADD_PLUGIN.value, handler)
            setNotificationHandler(PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value, handler)
            setNotificationHandler(PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value, handler)
            setNotificationHandler(PluginOpcode.REMOVE_PLUGIN.value, handler)
            setNotificationHandler(PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value, handler)
            setNotificationHandler(PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value, handler)
            setNotificationHandler(PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value, handler)
            setNotificationHandler(PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value, handler)
            setNotificationHandler(PluginOpcode.STORE_INSERT_KEYS.value, handler)
            setNotificationHandler(PluginOpcode.STORE_GET_KEYS.value, handler)
            setNotificationHandler(PluginOpcode.STORE_DELETE_KEYS.value, handler)
            setNotificationHandler(PluginOpcode.STORE_DELETE.value, handler)
        }
    }

    /**
     * Called from the awaitClose block of observeCommands with the same handler instance that was
     * passed to addHandlers.
     */
    private fun removeHandlers(
        handler: MessageHandler,
    ) {
        socketService.apply {
            registerHandler(PluginOpcode.ADD_PLUGIN.value, handler)
            registerHandler(PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value, handler)
            registerHandler(PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value, handler)
            registerHandler(PluginOpcode.REMOVE_PLUGIN.value, handler)
            registerHandler(PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value, handler)
            registerHandler(PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value, handler)
            registerHandler(PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value, handler)
            registerHandler(PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value, handler)
            registerHandler(PluginOpcode.STORE_INSERT_KEYS.value, handler)
            registerHandler(PluginOpcode.STORE_GET_KEYS.value, handler)
            registerHandler(PluginOpcode.STORE_DELETE_KEYS.value, handler)
            registerHandler(PluginOpcode.STORE_DELETE.value, handler)
        }
    }

    companion object {
        /**
         * Reverses toPluginPayload: the bytes are read as UTF-8 text and parsed as JSON. Malformed
         * text throws, and callers decide whether that drops the message or falls back to a
         * default.
         */
        private fun toEventPayload(
            json: Json,
            bytes: ByteString,
        ): JsonElement {
            val payloadString = bytes.utf8()
            return json.parseToJsonElement(payloadString)
        }

        /**
         * For example, with compact output, an object with key a and value 1 becomes the text
         * {"a":1}, which encodes to 7 UTF-8 bytes.
         */
        private fun toPluginPayload(
            json: Json,
            element: JsonElement,
        ): ByteString {
            val jsonString = json.encodeToString(element)
            return jsonString.encodeUtf8()
        }

        /**
         * Builds a PluginStore whose items mirror the response's store_items one to one, keeping
         * their order, so a response with three items yields three PluginStoreItems.
         */
        private fun toKeyStore(
            response: PluginStoreResponse,
            json: Json
        ): PluginStore {
            val items = response.store_items.map { item ->
                // Payloads that are not valid JSON become an empty object
                val payloadElement = try {
                    toEventPayload(
                        json = json,
                        bytes = item.payload,
                    )
                } catch (_: Exception) {
                    JsonObject(emptyMap())
                }

                // timestamp, peer_id and store_key are copied as-is. Only the payload is
                // transformed, into a JsonElement, or an empty object when parsing fails.
                PluginStore.PluginStoreItem(
                    timestamp = item.timestamp,
                    peerId = item.peer_id,
                    key = item.store_key,
                    payload = payloadElement,
                )
            }

            // The plugin id and store name come from the response itself, not from the original
            // request, so they reflect what the server reported.
            return PluginStore(
                pluginId = response.plugin_id,
                storeName = response.store_name,
                storeItems = items,
            )
        }
    }
}
