/*
 * Fetches the plugin list from the API, turns every entry not named in a comma-separated exclusion
 * list into a DytePlugin, and hands those plugins to a controller chosen by mode. The controller,
 * the returned DytePlugins and one PluginsListener are wired together inside create: the listener
 * goes to the controller as its room-join listener store and is then registered with the internal
 * event emitter. One serial scope made in create is shared by the controller and the result.
 */
package plugins

import app.android.PlatformUtilsProvider
import app.api.ApiClient2
import app.controllers.MeetingListener
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.model.PluginPermissions
import app.plugin.ChatMessageSender
import app.plugin.PluginsController
import app.plugin.PluginsListener
import app.plugin2.DefaultPluginsSocketHandler
import app.plugin2.SocketServicePluginsController
import app.socket.MediaRoomClient
import chat2.DytePlugin
import chat2.DytePlugins
import events.EventEmitter
import events.RoomEventListener
import io.evbenor.core.network.models.PluginDataResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import roomnode.RoomNodePluginsController
import socket.RoomNodeSocket
import socket.SocketIoMessageParser

/**
 * Holds what both controller kinds need; a given create call uses only the dependencies of the
 * kind that mode selects.
 */
class PluginsFactory internal constructor(
    private val meetingTitle: String,
    private val roomName: String,
    private val organizationId: String,
    private val selfPluginsPermissions: PluginPermissions,
    private val roomNodeSocket: RoomNodeSocket,
    private val socketService: MediaRoomClient,
    private val pluginsApi: ApiClient2,
    private val dyteBaseUrl: String,
    private val webViewProvider: PlatformUtilsProvider,
    private val internalEventsEmitter: EventEmitter<RoomEventListener>,
    private val socketIoMessageResponseParser: SocketIoMessageParser,
    private val pluginChatSender: ChatMessageSender,
    private val dyteParticipants: RoomParticipants,
    private val dyteSelfParticipant: SelfParticipant,
    private val flutterNotifier: MeetingListener,
) {
    /**
     * Keeps the order of the input list and builds one plugin per entry, passing mode through as
     * the pluginSocketServer argument of createPlugin.
     */
    private fun createAllPlugins(
        plugins: List<PluginDataResponse>,
        pluginCreator: PluginCreator,
        mode: String,
    ): List<DytePlugin> {
        return plugins.map { plugin ->
            pluginCreator.createPlugin(
                plugin.id,
                plugin.name,
                plugin.description,
                plugin.picture,
                plugin.private,
                plugin.staggered,
                plugin.baseURL,
                mode,
            )
        }
    }

    /**
     * Keeps only entries whose id is in pluginIds, in response order; duplicate entries in the
     * response each become a plugin.
     */
    private fun createSelectedPlugins(
        plugins: List<PluginDataResponse>,
        pluginIds: Set<String>,
        pluginCreator: PluginCreator,
        mode: String,
    ): List<DytePlugin> {
        val selectedPlugins = plugins.filter { pluginIds.contains(it.id) }
        return createAllPlugins(selectedPlugins, pluginCreator, mode)
    }

    /**
     * The complement of createSelectedPlugins: entries whose id is not in pluginIds.
     */
    private fun createUnselectedPlugins(
        plugins: List<PluginDataResponse>,
        pluginIds: Set<String>,
        pluginCreator: PluginCreator,
        mode: String,
    ): List<DytePlugin> {
        val unselectedPlugins = plugins.filter { !pluginIds.contains(it.id) }
        return createAllPlugins(unselectedPlugins, pluginCreator, mode)
    }

    /**
     * selectedPlugins is a comma-separated id list of the plugins to leave out; mode picks the
     * socket-service or the room-node controller.
     */
    suspend fun create(
        mode: String,
        selectedPlugins: String,
    ): DytePlugins {
        // This one parser goes to whichever socket handler or controller is built.
        val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
        // One serial scope shared by the controller and the returned DytePlugins; each
        // plugin also gets its own from PluginCreator.
        val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
        // Ids are not trimmed: "a, b" gives {"a", " b"}, and " b" does not match a plugin with id
        // "b".
        val selectedPluginIds = selectedPlugins.split(',').toSet()
        val pluginsDataResponse = pluginsApi.getPlugins()
        val plugins = pluginsDataResponse.data.plugins
        val pluginCreator =
            PluginCreator(
                pluginsApi = pluginsApi,
                dyteBaseUrl = dyteBaseUrl,
                webViewProvider = webViewProvider,
                pluginPermissions = selfPluginsPermissions,
            )
        // The same instance is given to the controller and later registered at addListener.
        val pluginsListener = PluginsListener()
        // Both modes leave out the listed plugins.
        val pluginsController: PluginsController =
            if (mode == "socket-service") {
                val pluginsSocket = DefaultPluginsSocketHandler(
                    socketService = socketService,
                    json = json,
                )
                val allPlugins = createUnselectedPlugins(plugins, selectedPluginIds, pluginCreator, mode)
                SocketServicePluginsController(
                    meetingTitle = meetingTitle,
                    roomName = roomName,
                    organizationId = organizationId,
                    pluginsSocketHandler = pluginsSocket,
                    pluginChatSender = pluginChatSender,
                    dyteParticipants = dyteParticipants,
                    selfParticipant = dyteSelfParticipant,
                    scope = scope,
                    selfPluginsPermissions = selfPluginsPermissions,
                    pluginsInternalRoomJoinListenerStore = pluginsListener,
                    flutterNotifier = flutterNotifier,
                    plugins = allPlugins,
                )
            } else {
                val allPlugins = createUnselectedPlugins(plugins, selectedPluginIds, pluginCreator, mode)
                RoomNodePluginsController(
                    json = json,
                    roomNodeSocket = roomNodeSocket,
                    socketIoMessageResponseParser = socketIoMessageResponseParser,
                    selfParticipantId = dyteSelfParticipant.id,
                    scope = scope,
                    selfPluginsPermissions = selfPluginsPermissions,
                    pluginsInternalRoomJoinListenerStore = pluginsListener,
                    flutterNotifier = flutterNotifier,
                    plugins = allPlugins,
                )
            }
        // Added after the controller is built, so the listener the controller holds is the one
        // that receives internal room events.
        internalEventsEmitter.addListener(pluginsListener)
        // The result carries the same scope the controller runs on.
        return DytePlugins(
            pluginsController = pluginsController,
            scope = scope,
        )
    }
}
