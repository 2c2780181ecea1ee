package plugins

import app.controllers.MeetingListener
import app.media.RoomParticipants
import app.media.SelfParticipant
import app.api.ApiClient2
import app.model.PluginPermissions
import app.plugin.PluginModel
import app.plugin.ChatMessageSender
import app.plugin.PluginsController
import app.plugin.PluginsRoomJoinListenerStore
import app.plugin2.DefaultPluginsSocketHandler
import app.plugin2.PluginStoreApi
import app.plugin2.SocketServicePluginsController
import app.socket.MediaRoomClient
import chat2.DytePlugin
import chat2.DytePlugins
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import roomnode.RoomNodePluginsController
import socket.RoomNodeSocket
import socket.SocketIoMessageParser

// The parts the factory builds, under the argument names it passes.
internal fun DefaultPluginsSocketHandler(socket: MediaRoomClient, json: Json) = DefaultPluginsSocketHandler(socket, json)

internal fun SocketServicePluginsController(
    meetingTitle: String, roomName: String, organizationId: String,
    dytePluginSocketHandler: PluginStoreApi, pluginChatSender: ChatMessageSender,
    dyteParticipants: RoomParticipants, dyteSelfParticipant: SelfParticipant,
    pluginsScope: CoroutineScope, pluginsPermissions: PluginPermissions,
    listener: PluginsRoomJoinListenerStore, notifier: MeetingListener, plugins: List<DytePlugin>,
) = SocketServicePluginsController(
    meetingTitle, roomName, organizationId, dytePluginSocketHandler, pluginChatSender, dyteParticipants,
    dyteSelfParticipant, pluginsScope, pluginsPermissions, listener, notifier, plugins,
)

internal fun RoomNodePluginsController(
    json: Json, socket: RoomNodeSocket, message: SocketIoMessageParser, selfId: String,
    pluginsScope: CoroutineScope, pluginsPermissions: PluginPermissions,
    listener: PluginsRoomJoinListenerStore, notifier: MeetingListener, plugins: List<DytePlugin>,
) = RoomNodePluginsController(json, socket, message, selfId, pluginsScope, pluginsPermissions, listener, notifier, plugins)

internal fun MeetingPlugins(pluginController: PluginsController, scope: CoroutineScope) = DytePlugins(pluginController, scope)

internal fun PluginModel(
    pluginsApi: ApiClient2, mediaRoomSocketServer: String, pluginId: String, baseURL: String, dyteBaseUrl: String,
) = PluginModel(pluginId, baseURL, dyteBaseUrl, pluginsApi, mediaRoomSocketServer)
