/*
 * Declares the suspend operations a plugin backend offers: registering plugins, enabling or
 * disabling them per room or per peer list, sending custom JSON events, and writing, reading and
 * deleting keys in named stores. Only getActivePlugins returns data, and incoming commands are
 * read by collecting the Flow from observeCommands. The default methods near the end forward to
 * the abstract operations under other names, so an implementer supplies only the abstract ones.
 */
package app.plugin2

import kotlinx.serialization.json.JsonElement
import kotlinx.coroutines.flow.Flow

interface PluginStoreApi {

    suspend fun getActivePlugins():List<ActivePlugin>

    suspend fun addPlugin(pluginId:String, enabled:Boolean)

    suspend fun removePlugin(pluginId:String)

    suspend fun enablePluginForRoom(roomId:String, pluginId:String)

    suspend fun disablePluginForRoom(roomId:String, pluginId: String)

    /**
     * peerIds picks the peers in the room that the change applies to, while the room-wide variants
     * take no list.
     */
    suspend fun enablePluginForPeers(roomId:String, peerIds:List<String>, pluginId: String)

    suspend fun disablePluginForPeers(roomId:String, peerIds:List<String>, pluginId: String)

    suspend fun insertStoreKeys(
        roomId: String,
        pluginId: String,
        storeItems: List<PluginStoreKeyEntry>,
        storeName: String
    )

    /**
     * Returns Unit, so this call itself does not hand back the looked-up entries.
     */
    suspend fun getStoreKeys(
        roomId: String,
        pluginId: String,
        keys: List<String>,
        storeName: String
    )

    suspend fun deleteStoreKeys(
        roomId: String,
        pluginId: String,
        keys: List<String>,
        storeName: String
    )

    suspend fun deleteStoreData(
        roomId: String,
        pluginId: String,
        storeName: String
    )

    suspend fun sendCustomEventToRoom(roomId: String,
                                      pluginData: JsonElement,
                                      pluginId: String
    )

    suspend fun sendCustomEventToPeers(roomId: String,
                                       peerIds: List<String>,
                                       pluginData: JsonElement,
                                       pluginId: String
    )

    /**
     * Not suspending. It hands back a Flow of PluginCommand rather than waiting for commands.
     */
    fun observeCommands(): Flow<PluginCommand>

    /**
     * payload is nullable here, unlike PluginStoreItem.payload, so inserted entries may carry no
     * payload.
     */
    // The names the socket-service plugins controller calls these under.
    suspend fun customPluginEventToRoom(pluginId: String, pluginData: JsonElement, requestId: String) =
        sendCustomEventToRoom(pluginId, pluginData, requestId)
    /**
     * Each forwarder from here on passes its arguments positionally, in the order received, so the
     * value in each position reaches the target under the target's own parameter name.
     */
    suspend fun customPluginEventToPeers(pluginId: String, peerIds: List<String>, pluginData: JsonElement, requestId: String) =
        sendCustomEventToPeers(pluginId, peerIds, pluginData, requestId)
    suspend fun storeInsertKeys(pluginId: String, storeName: String, storeItems: List<PluginStoreKeyEntry>, requestId: String) =
        insertStoreKeys(pluginId, storeName, storeItems, requestId)
    suspend fun storeGetKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String) =
        getStoreKeys(pluginId, storeName, keys, requestId)
    suspend fun storeDeleteKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String) =
        deleteStoreKeys(pluginId, storeName, keys, requestId)
    /**
     * Its three arguments fill deleteStoreData's roomId, pluginId and storeName, in that order.
     */
    suspend fun storeDelete(pluginId: String, storeName: String, requestId: String) =
        deleteStoreData(pluginId, storeName, requestId)

    /**
     * Input entry for insertStoreKeys, with no timestamp or peer id, unlike PluginStoreItem.
     */
    data class PluginStoreKeyEntry(
        val key:String,
        val payload:JsonElement?
    )

    /**
     * Element type of the list getActivePlugins returns.
     */
    data class ActivePlugin(
        val id:String,
        val enabledBy:String
    )

}
