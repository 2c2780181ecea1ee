/*
 * Connects the base plugins controller to the room-node socket. Plugin enable, disable, data and
 * event messages from the socket update the active plugin state or reach the target plugin. Local
 * activation and deactivation become add/remove requests on the socket. Requests from plugins are
 * answered by fetching fresh room state or by relaying the request through the socket and passing
 * the raw reply back. Each socket event is handled in its own coroutine on the shared scope, and
 * onCleared drops the room-join listener that construction set.
 */
package roomnode

import app.controllers.MeetingListener
import app.model.PluginPermissions
import app.plugin.PluginsController
import app.plugin.PluginsRoomJoinListenerStore
import app.plugin.SocketMessage
import chat2.DytePlugin
import dyte.core.Result
import dyte.core.Result.Failure
import dyte.core.Result.Success
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import signaling.ApiMethod.ADD_ROOM_PLUGIN
import signaling.ApiMethod.GET_ROOM_STATE
import signaling.ApiMethod.REMOVE_ROOM_PLUGIN
import signaling.WebSocketEvent.WEB_SOCKET_PLUGIN_DATA
import signaling.WebSocketEvent.WEB_SOCKET_PLUGIN_DISABLED
import signaling.WebSocketEvent.WEB_SOCKET_PLUGIN_ENABLED
import signaling.WebSocketEvent.WEB_SOCKET_PLUGIN_EVENT
import socket.RoomNodeSocket
import socket.SocketEventListener
import socket.SocketIoMessageParser
import events.SocketEvent
import socket.inbound.WebSocketPluginDisabled
import socket.inbound.WebSocketPluginEnabled
import socket.inbound.WebSocketPluginMessage
import room.RoomState

/**
 * The first four parameters are kept for socket traffic and for filling in the current peer. The
 * rest go to PluginsController, whose scope, activePluginMap, logger and room-join listener store
 * are used here.
 */
class RoomNodePluginsController internal constructor(
    private val json: Json,
    private val roomNodeSocket: RoomNodeSocket,
    private val socketIoMessageResponseParser: SocketIoMessageParser,
    private val selfParticipantId: String,

    scope: CoroutineScope,
    selfPluginsPermissions: PluginPermissions,
    pluginsInternalRoomJoinListenerStore: PluginsRoomJoinListenerStore,
    flutterNotifier: MeetingListener,
    plugins: List<DytePlugin>,
) : PluginsController(
    scope = scope,
    selfPluginsPermissions = selfPluginsPermissions,
    roomJoinListenerStore = pluginsInternalRoomJoinListenerStore,
    flutterNotifier = flutterNotifier,
    plugins = plugins,
) {
    /**
     * One listener instance serves all four plugin event types, and handleSocketEvent tells them
     * apart by event.type. onEvent returns once the coroutine is launched, so the socket's
     * dispatch does not wait for plugin handling to finish.
     */
    private val socketMessageListener = object : SocketEventListener {
        override suspend fun onEvent(event: SocketEvent) {
            // use scope here and not this
            scope.launch {
                handleSocketEvent(event)
            }
        }
    }

    /**
     * Registration happens during construction, so plugin socket events can arrive as soon as the
     * object exists.
     */
    init {
        logger.info("Info DytePlugins::using room-node plugins::")
        registerSocketListeners()
        pluginsInternalRoomJoinListenerStore.setListener(this)
    }

    /**
     * Only these four event types reach socketMessageListener, so the else branch in
     * handleSocketEvent is there only to keep the when exhaustive.
     */
    private fun registerSocketListeners() {
        roomNodeSocket.addMessageEventListener(WEB_SOCKET_PLUGIN_ENABLED, socketMessageListener)
        roomNodeSocket.addMessageEventListener(WEB_SOCKET_PLUGIN_DISABLED, socketMessageListener)
        roomNodeSocket.addMessageEventListener(WEB_SOCKET_PLUGIN_DATA, socketMessageListener)
        roomNodeSocket.addMessageEventListener(WEB_SOCKET_PLUGIN_EVENT, socketMessageListener)
    }


    /**
     * The payload's pluginId is the only field used, and the base class does the disabling and
     * notifying.
     */
    private suspend fun onDisablePlugin(payload: WebSocketPluginDisabled) {
        logger.debug("DytePlugin::onDisablePlugin::")
        disablePluginLocallyAndNotify(payload.pluginId)
    }

    private suspend fun onEnablePlugin(payload: WebSocketPluginEnabled) {
        logger.debug("DytePlugin::onEnablePlugin::")
        // An enable event with a blank initiator peer id is ignored.
        if (payload.pluginInitiatorPeerId.isNotBlank()) {
            val existingPlugin = activePluginMap[payload.pluginId]

            // The plugin is enabled only if it is unknown or known but inactive, so a repeated
            // enable event for an active plugin does nothing.
            if (existingPlugin == null || existingPlugin.isActive.not()) {
                enablePlugin(
                    pluginId = payload.pluginId,
                    pluginInitiatorId = payload.pluginInitiatorPeerId,
                )
            }
        }
    }

    /**
     * Each branch casts the payload to the class that matches the event type, and a mismatched
     * payload throws ClassCastException inside the launched coroutine.
     */
    private suspend fun handleSocketEvent(event: SocketEvent) {
        when (event.type) {
            WEB_SOCKET_PLUGIN_ENABLED -> {
                val payload = event.payload as WebSocketPluginEnabled
                onEnablePlugin(payload)
            }

            WEB_SOCKET_PLUGIN_DISABLED -> {
                val payload = event.payload as WebSocketPluginDisabled
                onDisablePlugin(payload)
            }

            WEB_SOCKET_PLUGIN_DATA, WEB_SOCKET_PLUGIN_EVENT -> {
                // Data and event messages take the same path and differ only in the type string,
                // which is the event type's path.
                onPluginSocketMessage(event.type.path, event.payload as WebSocketPluginMessage)
            }

            else -> {}
        }
    }

    // forwards a socket plugin message to the plugin named by the payload's "id"
    private fun onPluginSocketMessage(type: String, pluginEvent: WebSocketPluginMessage) {
        logger.debug("DytePlugin::onPluginSocketMessage::$type")
        // If the payload has no "id" key, the message is dropped. Otherwise the plugin gets
        // {"type": <event path>, "payload": <the whole original payload>}, so the id stays inside
        // the payload.
        val pluginId = pluginEvent.payload["id"]?.jsonPrimitive?.content
        if (pluginId != null) {
            val message = buildJsonObject {
                put("type", type)
                put("payload", pluginEvent.payload)
            }
            sendPluginEventToPlugin(pluginId, message)
        }
    }

    /**
     * Sends ADD_ROOM_PLUGIN with {"id": pluginId, "staggered": staggered} and waits for the socket
     * reply. Failure is returned only when the send throws or the reply does not decode as
     * PluginResponse.
     */
    override suspend fun activatePluginLocally(
        pluginId: String, staggered: Boolean
    ): Result<Unit, Exception> {
        logger.debug("DytePlugin::addPlugin::")
        val body = buildJsonObject {
            put("id", pluginId)
            put("staggered", staggered)
        }
        val response = try {
            roomNodeSocket.sendMessage(
                apiMethod = ADD_ROOM_PLUGIN, payload = body,
            )
        } catch (e: Exception) {
            logger.errorWithException("DytePlugin::addPlugin::socket error", e)
            return Failure(e)
        }
        val parsedResponse = try {
            json.decodeFromString<PluginResponse>(response)
        } catch (e: Exception) {
            logger.errorWithException("DytePlugin::addPlugin::response parse error", e)
            return Failure(e)
        }
        if (parsedResponse.success) {
            logger.debug("DytePlugin::addPlugin::success")
            return Success(Unit)
        } else {
            logger.warn("DytePlugin::addPlugin::err response")
            // an error response is only logged, not reported as a failure
            return Success(Unit)
        }
    }

    /**
     * Reconciles local state with the server. Example: if plugins a and b are active locally and
     * the room state lists b and c, then a is disabled, and enablePlugin is called for b and c.
     * Exceptions from sending or parsing are not caught here and go to the caller.
     */
    override suspend fun loadActivePlugins() {
        logger.debug("DytePlugin::loadActivePlugins::")

        val responseString = roomNodeSocket.sendMessage(
            apiMethod = GET_ROOM_STATE, payload = null,
        )
        val roomState = socketIoMessageResponseParser.parse(responseString).payload as RoomState
        val incomingPlugins = roomState.roomState.plugins
        val incomingPluginIds = incomingPlugins.map { it.pluginId }.toSet()
        // The keys are copied into a list so that the disable loop walks a snapshot and not the
        // live key set.
        val currentlyActivePluginIds = activePluginMap.keys.toList()

        for (id in currentlyActivePluginIds) {
            if (id !in incomingPluginIds) {
                disablePluginLocallyAndNotify(id)
            }
        }

        for (incomingPlugin in incomingPlugins) {
            // Unlike onEnablePlugin, this calls enablePlugin for every listed plugin, even one
            // that is already active. A missing initiator is passed as an empty string.
            enablePlugin(incomingPlugin.pluginId, incomingPlugin.pluginInitiatorPeerId ?: "")
        }
    }

    /**
     * The listener is cleared first, so no room-join callback reaches this instance during the
     * base cleanup.
     */
    override suspend fun onCleared() {
        roomJoinListenerStore.clearListener()
        super.onCleared()
    }

    /**
     * Mirrors activatePluginLocally but sends REMOVE_ROOM_PLUGIN with just the id. Failure covers
     * only socket exceptions and undecodable replies.
     */
    override suspend fun deactivatePluginLocally(pluginId: String): Result<Unit, Exception> {
        logger.debug("DytePlugin::removePlugin::")
        val body = buildJsonObject {
            put("id", pluginId)
        }

        val response = try {
            roomNodeSocket.sendMessage(
                apiMethod = REMOVE_ROOM_PLUGIN, payload = body,
            )
        } catch (e: Exception) {
            logger.errorWithException("DytePlugin::removePlugin::socket error", e)
            return Failure(e)
        }
        val parsedResponse = try {
            json.decodeFromString<PluginResponse>(response)
        } catch (e: Exception) {
            logger.errorWithException("DytePlugin::removePlugin::response parse error", e)
            return Failure(e)
        }
        if (parsedResponse.success) {
            logger.debug("DytePlugin::removePlugin::success")
            return Success(Unit)
        } else {
            logger.warn("DytePlugin::removePlugin::err response")
            // an error response is only logged, not reported as a failure
            return Success(Unit)
        }
    }


    /**
     * Runs on the controller's scope context. A message without a "type" field, or with a type
     * that no branch names, gets no reply.
     */
    override suspend fun onPluginMessage(pluginId: String, message: SocketMessage) {
        withContext(scope.coroutineContext) {
            val type = message.data["type"]?.jsonPrimitive?.content ?: return@withContext

            when (type) {
                "getPluginInitiatorId" -> {
                    val socketResponse = roomNodeSocket.sendMessage(
                        apiMethod = GET_ROOM_STATE, payload = null,
                    )
                    val parsed = socketIoMessageResponseParser.parse(socketResponse)
                    val roomState = (parsed.payload as RoomState).roomState

                    val initiatorPeerId =
                        roomState.plugins.find { it.pluginId == pluginId }?.pluginInitiatorPeerId
                    if (initiatorPeerId != null) {
                        val initiator = roomState.peers.find { it.id == initiatorPeerId }
                        if (initiator?.userId != null) {
                            val response = buildJsonObject {
                                put("type", "websocket/get-plugin-initiator-peer-id")
                                putJsonObject("payload") {
                                    // The request's payload fields are copied into the reply
                                    // first. A request field with the same name as a field added
                                    // after it is overwritten.
                                    message.data["payload"]?.jsonObject?.forEach {
                                        put(it.key, it.value)
                                    }
                                    put("pluginInitiatorPeerId", initiator.userId)
                                }
                            }
                            sendPluginEventToPlugin(pluginId, response)
                        }
                    }
                }

                "storePluginData", "chatMessage", "enablePluginForAll", "getPluginData", "disablePluginForUser", "pluginEvent", "enablePluginForUser" -> {
                    // These types go to the socket unchanged as message.data. The reply must parse
                    // as a JSON object, or an exception is thrown before anything reaches the
                    // plugin.
                    val socketResponse = roomNodeSocket.sendMessageSyncGeneric(message.data)
                    sendPluginEventToPlugin(pluginId, json.parseToJsonElement(socketResponse).jsonObject)
                }

                "pluginEventToParent" -> {
                    // Requires the plugin to be in activePluginMap and "payload" to be a JSON
                    // object. A missing plugin returns silently, and a missing or non-object
                    // payload is logged and dropped.
                    val plugin = activePluginMap[pluginId] ?: return@withContext
                    val payload = message.data["payload"] as? JsonObject
                    if (payload == null) {
                        logger.info(
                            "PluginsController::onPluginMessage pluginEventToParent::payload is " + "null"
                        )
                        return@withContext
                    }
                    sendCustomPluginEventToParent(plugin, payload)
                }

                "getRoomState" -> {
                    // Builds a room snapshot for the plugin from fresh room state. It includes the
                    // room name, display title, room UUID, all peers encoded with json, and
                    // currentPeer set to this participant's id. The reply needs the same initiator
                    // lookup as getPluginInitiatorId, so no reply goes out when that lookup fails.
                    val socketResponse = roomNodeSocket.sendMessage(
                        apiMethod = GET_ROOM_STATE, payload = null,
                    )
                    val parsed = socketIoMessageResponseParser.parse(socketResponse)
                    val roomState = (parsed.payload as RoomState).roomState

                    val initiatorPeerId =
                        roomState.plugins.find { it.pluginId == pluginId }?.pluginInitiatorPeerId
                    if (initiatorPeerId != null) {
                        val initiator = roomState.peers.find { it.id == initiatorPeerId }
                        if (initiator?.userId != null) {
                            val response = buildJsonObject {
                                put("type", "websocket/get-room-state")
                                putJsonObject("payload") {
                                    message.data["payload"]?.jsonObject?.forEach {
                                        put(it.key, it.value)
                                    }
                                    put("roomName", roomState.roomName)
                                    put("pluginInitiatorPeerId", initiator.userId)
                                    put("pluginInitiatorUserId", initiatorPeerId)
                                    put("peers", json.encodeToJsonElement(roomState.peers))
                                    put("displayTitle", roomState.displayTitle)
                                    put("roomUUID", roomState.roomUUID)
                                    put("currentPeer", selfParticipantId)
                                }
                            }
                            sendPluginEventToPlugin(pluginId, response)
                        }
                    }
                }

                "getPluginInitiatorUserId" -> {
                    // Returns the initiator peer id straight from the plugin entry, without the
                    // peer lookup, so only a plugin missing from the room state suppresses the
                    // reply.
                    val socketResponse = roomNodeSocket.sendMessage(
                        apiMethod = GET_ROOM_STATE, payload = null,
                    )
                    val parsed = socketIoMessageResponseParser.parse(socketResponse)
                    val roomState = (parsed.payload as RoomState).roomState

                    val initiatorPeerId =
                        roomState.plugins.find { it.pluginId == pluginId }?.pluginInitiatorPeerId
                    if (initiatorPeerId != null) {
                        val response = buildJsonObject {
                            put("type", "websocket/get-plugin-initiator-user-id")
                            putJsonObject("payload") {
                                message.data["payload"]?.jsonObject?.forEach {
                                    put(it.key, it.value)
                                }
                                put("pluginInitiatorUserId", initiatorPeerId)
                            }
                        }
                        sendPluginEventToPlugin(pluginId, response)
                    }
                }

                "getJoinedPeers" -> {
                    // Always replies when room state is fetched. An empty room gives an empty
                    // peers array.
                    val socketResponse = roomNodeSocket.sendMessage(
                        apiMethod = GET_ROOM_STATE, payload = null,
                    )
                    val parsed = socketIoMessageResponseParser.parse(socketResponse)
                    val roomState = (parsed.payload as RoomState).roomState

                    val response = buildJsonObject {
                        put("type", "websocket/get-joined-peers")
                        putJsonObject("payload") {
                            message.data["payload"]?.jsonObject?.forEach {
                                put(it.key, it.value)
                            }
                            put("peers", json.encodeToJsonElement(roomState.peers))
                        }
                    }
                    sendPluginEventToPlugin(pluginId, response)
                }

                "getPeerInfo" -> {
                    // Falls back to this participant's id when the request's payload has no
                    // "peerId". For example, a payload of {} becomes {"peerId": selfParticipantId}
                    // in the outgoing request, while a given peerId is copied and then written
                    // again with the same value.
                    val peerIdFromData = message.data["payload"]?.jsonObject?.get("peerId")?.jsonPrimitive?.content
                    val peerId = peerIdFromData ?: selfParticipantId
                    val response = buildJsonObject {
                        put("type", type)
                        putJsonObject("payload") {
                            message.data["payload"]?.jsonObject?.forEach {
                                put(it.key, it.value)
                            }
                            put("peerId", peerId)
                        }
                    }
                    // The request keeps the caller's type and goes out through sendMessageSyncGeneric, and the
                    // socket's raw reply is relayed.
                    val socketResponse = roomNodeSocket.sendMessageSyncGeneric(payload = response)
                    sendPluginEventToPlugin(pluginId, json.parseToJsonElement(socketResponse).jsonObject)
                }
            }
        }
    }
}
