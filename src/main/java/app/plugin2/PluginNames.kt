package app.plugin2

import app.socket.MediaRoomClient
import okio.ByteString
import socket.plugin.AddPluginRequest
import socket.plugin.DisablePluginForPeersRequest
import socket.plugin.DisablePluginForRoomRequest
import socket.plugin.DisablePluginResponse
import socket.plugin.EnablePluginForPeersRequest
import socket.plugin.PluginStoreDeleteKeysRequest
import socket.plugin.PluginStoreGetKeysRequest
import socket.plugin.PluginStoreInsertKeysRequest
import socket.plugin.RemovePluginRequest
import socket.plugin.StoreKeys
import socket.plugin.PluginStoreItem
import socket.plugin.PluginStoreResponse

// The names the plugin socket handler uses for members that stand under other names.

internal suspend fun MediaRoomClient.requestResponse(opcode: Int, data: ByteArray?) = requestResponse(opcode, data, null)
internal suspend fun MediaRoomClient.send(opcode: Int, data: ByteArray?, requestId: String?) = send(opcode, data, requestId)

internal val DisablePluginResponse.pluginId: String get() = plugin_id
internal val DisablePluginResponse.disabledBy: String get() = disabled_by
internal val PluginStoreResponse.pluginId: String get() = plugin_id
internal val PluginStoreResponse.storeName: String get() = store_name
internal val PluginStoreResponse.storeItems: List<PluginStoreItem> get() = store_items
internal val PluginStoreItem.peerId: String get() = peer_id
internal val PluginStoreItem.storeKey: String get() = store_key

// The requests as the handler builds them, under the field names of the socket's plugin messages.
internal fun AddPluginRequest(pluginId: String, staggered: Boolean) = AddPluginRequest(plugin_id = pluginId, staggered = staggered)
internal fun RemovePluginRequest(pluginId: String) = RemovePluginRequest(plugin_id = pluginId)
internal fun DisablePluginForRoomRequest(pluginId: String) = DisablePluginForRoomRequest(plugin_id = pluginId)
internal fun EnablePluginForPeersRequest(pluginId: String, peerIds: List<String>) =
    EnablePluginForPeersRequest(plugin_id = pluginId, peer_ids = peerIds)
internal fun DisablePluginForPeersRequest(pluginId: String, peerIds: List<String>) =
    DisablePluginForPeersRequest(plugin_id = pluginId, peer_ids = peerIds)
internal fun StoreKeys(key: String, payload: ByteString?) = StoreKeys(store_key = key, payload = payload)
internal fun PluginStoreInsertKeysRequest(pluginId: String, storeName: String, keys: List<StoreKeys>) =
    PluginStoreInsertKeysRequest(plugin_id = pluginId, store_name = storeName, insert_keys = keys)
internal fun PluginStoreGetKeysRequest(pluginId: String, storeName: String, keys: List<StoreKeys>) =
    PluginStoreGetKeysRequest(plugin_id = pluginId, store_name = storeName, get_keys = keys)
internal fun PluginStoreDeleteKeysRequest(pluginId: String, storeName: String, keys: List<StoreKeys>) =
    PluginStoreDeleteKeysRequest(pluginId = pluginId, storeName = storeName, deleteKeys = keys)
