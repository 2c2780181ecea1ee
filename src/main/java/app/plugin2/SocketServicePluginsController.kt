/*
 * Connects meeting plugins to a socket-based plugin service. Commands from the service's flow are
 * turned into messages for plugins. Messages from plugins are parsed by their numeric type and
 * either forwarded to the service, sent as chat, or answered locally with room and peer data. The
 * init block starts collecting commands in the given scope and registers this object as the
 * room-join listener, which onCleared removes before the base cleanup runs. Active-plugin state
 * lives in the base class's activePluginMap, and loadActivePlugins reconciles it against the
 * server's list.
 */
package app.plugin2

import app.controllers.MeetingListener
import app.media.DyteJoinedMeetingParticipant
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.model.PluginPermissions
import app.plugin.ChatMessageSender
import app.plugin.PluginEventType
import app.plugin.PluginsController
import app.plugin.PluginsRoomJoinListenerStore
import app.plugin.SocketMessage
import chat2.DytePlugin
import dyte.core.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.json.put
import observability.DyteLogger

/**
 * Each plugin-service call goes through pluginsSocketHandler. The base PluginsController owns
 * activePluginMap, enablePlugin, disablePluginLocallyAndNotify and sendPluginEventToPlugin, which
 * this class relies on throughout.
 */
internal class SocketServicePluginsController internal constructor(
    meetingTitle: String,
    roomName: String,
    /** Sent to plugins as the self peer's `organizationId` in getPeer responses. */
    organizationId: String,
    private val pluginsSocketHandler: PluginStoreApi,
    private val pluginChatSender: ChatMessageSender,
    private val dyteParticipants: RoomParticipants,
    private val selfParticipant: SelfParticipant,
    scope: CoroutineScope,
    selfPluginsPermissions: PluginPermissions,
    pluginsInternalRoomJoinListenerStore: PluginsRoomJoinListenerStore,
    flutterNotifier: MeetingListener,
    plugins: List<DytePlugin>
) : PluginsController(
    scope,
    selfPluginsPermissions,
    pluginsInternalRoomJoinListenerStore,
    flutterNotifier,
    plugins
) {

    /**
     * Returned as-is in GET_DISPLAY_TITLE replies; the other two fields feed GET_ROOM_NAME replies
     * and buildSelfJson.
     */
    private val displayTitle: String = meetingTitle
    private val roomName: String = roomName
    private val organizationId: String = organizationId

    init {
        DyteLogger.info("DytePlugins::using socket-service-plugins::")
        // Each emitted command is handled by handleEvent in the order received, inside scope. An
        // exception escaping handleEvent ends this collection, because onEach rethrows it into the
        // launched coroutine.
        pluginsSocketHandler.observeCommands()
            .onEach(this::handleEvent)
            .launchIn(scope)
        // Paired with clearListener in onCleared, so the store does not keep this controller after
        // cleanup.
        pluginsInternalRoomJoinListenerStore.setListener(this)
    }

    /**
     * Converts the suspend call into a Result: a normal return from addPlugin gives Success, and
     * any thrown Exception is logged and returned as Failure instead of propagating.
     */
    override suspend fun activatePluginLocally(pluginId: String, isLocal: Boolean): Result<Unit, Exception> {
        logger.debug("DytePlugin::addPlugin::")
        return try {
            pluginsSocketHandler.addPlugin(pluginId, isLocal)
            logger.debug("DytePlugin::addPlugin::success")
            Result.Success(Unit)
        } catch (e: Exception) {
            logger.errorWithException("DytePlugin::addPlugin::failure", e)
            Result.Failure(e)
        }
    }

    override suspend fun loadActivePlugins() {
        // The server list is the source of truth. Local plugins missing from it are disabled, and
        // every server plugin is then enabled. For example, local {a, b} and server {b, c}
        // disables a and enables b and c.
        val serverPlugins = pluginsSocketHandler.getActivePlugins()
        val serverIds = serverPlugins.map { it.id }.toSet()

        // Remove plugins that are no longer active on the server
        for (pluginId in activePluginMap.keys.toList()) {
            if (pluginId !in serverIds) disablePluginLocallyAndNotify(pluginId)
        }

        // Activate the plugins that are active on the server
        for (plugin in serverPlugins) {
            // Unlike handleEnablePlugin, this path does not check isActive, so plugins that are
            // already active are passed to enablePlugin again.
            enablePlugin(plugin.id, plugin.enabledBy)
        }
    }

    override suspend fun onCleared() {
        roomJoinListenerStore.clearListener()
        super.onCleared()
    }

    /**
     * Mirrors activatePluginLocally: any Exception from removePlugin is logged and returned as
     * Result.Failure.
     */
    override suspend fun deactivatePluginLocally(pluginId: String): Result<Unit, Exception> {
        logger.debug("DytePlugin::removePlugin::")
        return try {
            pluginsSocketHandler.removePlugin(pluginId)
            logger.debug("DytePlugin::removePlugin::success")
            Result.Success(Unit)
        } catch (e: Exception) {
            logger.errorWithException("DytePlugin::removePlugin::failure", e)
            Result.Failure(e)
        }
    }

    /**
     * Runs in the controller scope's context. A message whose "type" field is missing is dropped
     * silently. A "type" that is present but not an integer primitive makes jsonPrimitive or int
     * throw instead.
     */
    override suspend fun onPluginMessage(pluginId: String, message: SocketMessage): Unit = withContext(this@SocketServicePluginsController.scope.coroutineContext) {
        val data = message.data
        val type = data["type"]?.jsonPrimitive?.int ?: return@withContext
        // A missing uuid is passed on through orEmpty rather than as null. Each reply and
        // forwarded call echoes it so the plugin can match responses.
        val uuid = data["uuid"]?.jsonPrimitive?.content.orEmpty()
        val payload = data["payload"]

        // PluginOpcode values and PluginEventType codes are matched against the same integer. If
        // two values coincide, the first branch wins, and a type matching no branch does nothing.
        when (type) {
            PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value -> {
                // A room event only needs a non-null payload of any JSON shape.
                payload ?: return@withContext
                pluginsSocketHandler.customPluginEventToRoom(pluginId, payload, uuid)
            }
            PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value -> {
                // Peer events need an object payload with a peerIds array. The whole object,
                // peerIds included, is forwarded as the event data.
                val p = payload as? JsonObject ?: return@withContext
                // parsePeerIds returns null only when peerIds is absent, which drops the message.
                // A peerIds value that is not an array throws.
                val peerIds = parsePeerIds(p) ?: return@withContext
                pluginsSocketHandler.customPluginEventToPeers(pluginId, peerIds, p, uuid)
            }
            // Room-wide enable and disable need no payload; only the plugin id and uuid are sent.
            PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value -> {
                pluginsSocketHandler.enablePluginForRoom(pluginId, uuid)
            }
            PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value -> {
                val p = payload as? JsonObject ?: return@withContext
                val peerIds = parsePeerIds(p) ?: return@withContext
                pluginsSocketHandler.enablePluginForPeers(pluginId, peerIds, uuid)
            }
            PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value -> {
                pluginsSocketHandler.disablePluginForRoom(pluginId, uuid)
            }
            PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value -> {
                val p = payload as? JsonObject ?: return@withContext
                val peerIds = parsePeerIds(p) ?: return@withContext
                pluginsSocketHandler.disablePluginForPeers(pluginId, peerIds, uuid)
            }
            PluginOpcode.STORE_INSERT_KEYS.value -> {
                val p = payload as? JsonObject ?: return@withContext
                // Both the store name and the key array are required; if either is absent, nothing
                // is sent.
                val storeName = p["store"]?.jsonPrimitive?.content ?: return@withContext
                val items = p["insertKeys"]?.jsonArray ?: return@withContext
                // el.jsonObject throws on a non-object entry. Objects without "key" are skipped,
                // and a missing "payload" is passed as null in the entry.
                val storeItems = items.mapNotNull { el ->
                    val obj = el.jsonObject
                    val key = obj["key"]?.jsonPrimitive?.content ?: return@mapNotNull null
                    PluginStoreApi.PluginStoreKeyEntry(key = key, payload = obj["payload"])
                }
                pluginsSocketHandler.storeInsertKeys(pluginId, storeName, storeItems, uuid)
            }
            PluginOpcode.STORE_GET_KEYS.value -> {
                val p = payload as? JsonObject ?: return@withContext
                val storeName = p["store"]?.jsonPrimitive?.content ?: return@withContext
                val items = p["getKeys"]?.jsonArray ?: return@withContext
                // Only the keys are sent. For example, getKeys [{"key":"a"},{"x":1}] becomes
                // ["a"]. The same extraction is used for deleteKeys below.
                val storeItems = items.mapNotNull { el ->
                    el.jsonObject["key"]?.jsonPrimitive?.content
                }
                pluginsSocketHandler.storeGetKeys(pluginId, storeName, storeItems, uuid)
            }
            PluginOpcode.STORE_DELETE_KEYS.value -> {
                val p = payload as? JsonObject ?: return@withContext
                val storeName = p["store"]?.jsonPrimitive?.content ?: return@withContext
                val items = p["deleteKeys"]?.jsonArray ?: return@withContext
                val storeItems = items.mapNotNull { el ->
                    el.jsonObject["key"]?.jsonPrimitive?.content
                }
                pluginsSocketHandler.storeDeleteKeys(pluginId, storeName, storeItems, uuid)
            }
            // Deleting a whole store needs only the store name.
            PluginOpcode.STORE_DELETE.value -> {
                val p = payload as? JsonObject ?: return@withContext
                val storeName = p["store"]?.jsonPrimitive?.content ?: return@withContext
                pluginsSocketHandler.storeDelete(pluginId, storeName, uuid)
            }
            PluginEventType.GET_PLUGIN_INITIATOR.code -> {
                // No reply is sent when the plugin is not in activePluginMap or its enabledBy is
                // null, so the plugin gets no answer in those cases.
                val plugin = activePluginMap[pluginId] ?: return@withContext
                val enabledBy = plugin.enabledBy ?: return@withContext
                sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("enabledBy", enabledBy) })
            }
            PluginEventType.GET_DISPLAY_TITLE.code -> {
                sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("displayTitle", displayTitle) })
            }
            PluginEventType.GET_ROOM_NAME.code -> {
                sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("roomName", roomName) })
            }
            PluginEventType.CHAT_MESSAGE.code -> {
                val p = payload as? JsonObject ?: return@withContext
                val messagePayload = p["messagePayload"]?.jsonObject
                // jsonArray throws when peerIds is present but not an array. That case is caught,
                // and the whole message is dropped without a reply.
                val peerIds: JsonArray? = try {
                    p["peerIds"]?.jsonArray
                } catch (e: Exception) {
                    // Malformed peerIds: ignore the message
                    return@withContext
                }
                // Only messages to everyone are sent; messages aimed at given peers are ignored.
                if (!peerIds.isNullOrEmpty()) return@withContext

                // A missing messagePayload or any type other than "text" is dropped without a
                // reply.
                val messageType = messagePayload?.get("type")?.jsonPrimitive?.content
                if (messagePayload == null || messageType != "text") return@withContext

                try {
                    // A missing message field returns with neither a success nor an error reply.
                    // The success reply is sent only after sendTextMessageToAll returns normally.
                    val message = messagePayload["message"]?.jsonPrimitive?.content ?: return@withContext
                    pluginChatSender.sendTextMessageToAll(message)
                    sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("success", true) })
                } catch (e: Exception) {
                    // Report the failure back to the plugin
                    sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("error", e.message) })
                }
            }
            PluginEventType.GET_PEER.code -> {
                // payload?.jsonObject throws if the payload is not an object. A missing peerId, or
                // a JSON null one, gives null here and falls through to the self peer.
                val peerId = payload?.jsonObject?.get("peerId")?.jsonPrimitive?.contentOrNull
                val peerJson: JsonElement = if (peerId != null) {
                    // Lookup is by id among joined participants only. An id not in that list is
                    // answered with "peer": null, even when it is the self id.
                    val participant = dyteParticipants.getJoinedParticipants().find { it.id == peerId }
                    when {
                        participant == null -> JsonNull
                        // The self peer, matched by id, is answered with the richer self shape
                        // rather than the shared participant shape.
                        participant.id == selfParticipant.id -> buildSelfJson(selfParticipant, organizationId)
                        else -> buildParticipantJson(participant)
                    }
                } else {
                    buildSelfJson(selfParticipant, organizationId)
                }
                sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("peer", peerJson) })
            }
            PluginEventType.GET_PEERS.code -> {
                // Every joined participant is sent in the shared participant shape, without the
                // self-only fields.
                val peers = dyteParticipants.getJoinedParticipants().map { buildParticipantJson(it) }
                sendPluginMessage(pluginId, type, uuid, buildJsonObject { put("peers", JsonArray(peers)) })
            }
            PluginEventType.CUSTOM_PLUGIN_EVENT_TO_PARENT.code -> {
                // Events from plugins not in activePluginMap are dropped. Otherwise a null payload
                // is only logged at debug level, and a non-object payload is logged as a warning.
                val plugin = activePluginMap[pluginId] ?: return@withContext
                if (payload == null) {
                    logger.debug("PluginsController::onPluginMessage CUSTOM_PLUGIN_EVENT_TO_PARENT::payload is null")
                } else {
                    val payloadObject = payload as? JsonObject
                    if (payloadObject != null) {
                        sendCustomPluginEventToParent(plugin, payloadObject)
                    } else {
                        logger.warn("PluginsController::onPluginMessage CUSTOM_PLUGIN_EVENT_TO_PARENT::error Malformed payload json object")
                    }
                }
            }
        }
    }

    /**
     * Guards against duplicate add commands: enablePlugin runs only if the plugin is unknown or
     * not active.
     */
    private suspend fun handleEnablePlugin(command: PluginCommand.AddPlugin) {
        val plugin = activePluginMap[command.pluginId]
        if (plugin == null || !plugin.isActive) enablePlugin(command.pluginId, command.enabledBy)
        // else: plugin already enabled — ignore duplicate event
    }

    /**
     * Removal has no such guard; every RemovePlugin command reaches disablePluginLocallyAndNotify.
     */
    private suspend fun handleDisablePlugin(command: PluginCommand.RemovePlugin) {
        disablePluginLocallyAndNotify(command.pluginId)
    }

    /**
     * Add and remove commands change local plugin state and return early. Each other known command
     * is reduced to a plugin id, a uuid and a payload, then relayed to the plugin under
     * command.type. Any other command is ignored through the else branch.
     */
    private suspend fun handleEvent(command: PluginCommand) {
        val (pluginId, uuid, payload) = when (command) {
            is PluginCommand.AddPlugin -> return handleEnablePlugin(command)
            is PluginCommand.RemovePlugin -> return handleDisablePlugin(command)
            is PluginCommand.EnablePluginForPeers -> {
                // Peer and room variants of the same action build identical payloads; only
                // command.type tells the plugin which one arrived.
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("enabledBy", command.enabledBy) }
                )
            }
            is PluginCommand.EnablePluginForRoom -> {
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("enabledBy", command.enabledBy) }
                )
            }
            is PluginCommand.DisablePluginForPeers -> {
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("disabledBy", command.disabledBy) }
                )
            }
            is PluginCommand.DisablePluginForRoom -> {
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("disabledBy", command.disabledBy) }
                )
            }
            is PluginCommand.CustomPluginEventToPeers -> {
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("data", command.pluginData) }
                )
            }
            is PluginCommand.CustomPluginEventToRoom -> {
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("data", command.pluginData) }
                )
            }
            is PluginCommand.StoreInsertKeys -> {
                // Store commands take the plugin id from pluginStore, not from the command itself.
                // Insert, get and delete all serialize their items through buildMessagesArray.
                Triple(
                    command.pluginStore.pluginId,
                    command.id,
                    buildJsonObject {
                        put("storeName", command.pluginStore.storeName)
                        put("storeItems", buildMessagesArray(command.pluginStore))
                    }
                )
            }
            is PluginCommand.StoreGetKeys -> {
                Triple(
                    command.pluginStore.pluginId,
                    command.id,
                    buildJsonObject {
                        put("storeName", command.pluginStore.storeName)
                        put("storeItems", buildMessagesArray(command.pluginStore))
                    }
                )
            }
            is PluginCommand.StoreDeleteKeys -> {
                Triple(
                    command.pluginStore.pluginId,
                    command.id,
                    buildJsonObject {
                        put("storeName", command.pluginStore.storeName)
                        put("storeItems", buildMessagesArray(command.pluginStore))
                    }
                )
            }
            is PluginCommand.StoreDelete -> {
                Triple(
                    command.pluginId,
                    command.id,
                    buildJsonObject { put("storeName", command.storeName) }
                )
            }
            else -> return
        }
        // Reached only by commands that built a triple, so add and remove never send a message
        // here.
        sendPluginMessage(pluginId, command.type, uuid, payload)
    }

    /**
     * Wraps a payload in the envelope plugins receive. For example, type 5, uuid "u1" and {"a":1}
     * become {"type":5,"uuid":"u1","payload":{"a":1}}. A null uuid is written as JSON null.
     */
    private fun sendPluginMessage(
        pluginId: String,
        type: Int,
        uuid: String?,
        payload: JsonObject
    ) {
        val message = buildJsonObject {
            put("type", type)
            put("uuid", uuid)
            put("payload", payload)
        }
        sendPluginEventToPlugin(pluginId, message)
    }

    /**
     * Each element's primitive content is taken as a string, so ["a", 5] gives ["a", "5"]. A
     * non-primitive element makes jsonPrimitive throw, and an empty array gives an empty list
     * rather than null.
     */
    private fun parsePeerIds(payload: JsonObject): List<String>? {
        val arr = payload["peerIds"]?.jsonArray ?: return null
        return arr.map { it.jsonPrimitive.content }
    }

    companion object {
        /**
         * Produces one object per store item, in storeItems order, each holding its timestamp,
         * peerId, payload and key.
         */
        private fun buildMessagesArray(store: PluginStore): JsonArray = buildJsonArray {
            for (item in store.storeItems) {
                addJsonObject {
                    put("timestamp", item.timestamp)
                    put("peerId", item.peerId)
                    put("payload", item.payload)
                    put("key", item.key)
                }
            }
        }

        /**
         * Shared peer shape used for GET_PEERS and for non-self GET_PEER replies.
         */
        private fun buildParticipantJson(participant: DyteJoinedMeetingParticipant): JsonObject =
            buildJsonObject {
                put("id", participant.id)
                put("userId", participant.userId)
                put("name", participant.name)
                put("picture", participant.picture)
                put("isHost", participant.isHost)
                put("clientSpecificId", participant.clientSpecificId)
                // The hidden flag is written under both "hidden_participant" and
                // "hiddenParticipant" with the same value, so readers of either key see it.
                // buildSelfJson writes the same pair.
                putJsonObject("flags") {
                    put("recorder", participant.flags.isRecorder)
                    put("hidden_participant", participant.flags.isHiddenParticipant)
                    put("hiddenParticipant", participant.flags.isHiddenParticipant)
                }
                put("videoEnabled", participant.isVideoEnabled)
                put("audioEnabled", participant.isAudioEnabled)
            }

        /**
         * Self peer JSON: the participant fields plus waitlist status,
         * organization id and the recorder/hidden permission flags.
         */
        private fun buildSelfJson(
            participant: SelfParticipant,
            organizationId: String,
        ): JsonObject = buildJsonObject {
            put("id", participant.id)
            put("userId", participant.userId)
            put("name", participant.name)
            put("picture", participant.picture)
            put("isHost", participant.isHost)
            put("clientSpecificId", participant.clientSpecificId)
            putJsonObject("flags") {
                put("recorder", participant.flags.isRecorder)
                put("hidden_participant", participant.flags.isHiddenParticipant)
                put("hiddenParticipant", participant.flags.isHiddenParticipant)
            }
            put("videoEnabled", participant.isVideoEnabled)
            put("audioEnabled", participant.isAudioEnabled)
            // Fields only the self peer carries
            put("waitlistStatus", participant.waitListStatus.name.lowercase())
            put("organizationId", organizationId)
            // These two values come from the self participant's permissions, separate from the
            // flags object above, so they can differ from flags.recorder and
            // flags.hiddenParticipant.
            put("isRecorder", participant.permissions.miscellaneous.isRecorder)
            put("isHidden", participant.permissions.miscellaneous.isHiddenParticipant)
        }
    }
}
