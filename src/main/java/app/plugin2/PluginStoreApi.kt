package app.plugin2

import kotlinx.serialization.json.JsonElement as i_2
import kotlinx.coroutines.flow.Flow as f_2

interface PluginStoreApi {

    suspend fun getActivePlugins():List<ActivePlugin>

    suspend fun addPlugin(pluginId:String, enabled:Boolean)

    suspend fun removePlugin(pluginId:String)

    suspend fun enablePluginForRoom(roomId:String, pluginId:String)

    suspend fun disablePluginForRoom(roomId:String, pluginId: String)

    suspend fun enablePluginForPeers(roomId:String, peerIds:List<String>, pluginId: String)

    suspend fun disablePluginForPeers(roomId:String, peerIds:List<String>, pluginId: String)

    suspend fun insertStoreKeys(
        roomId: String,
        pluginId: String,
        storeItems: List<PluginStoreKeyEntry>,
        storeName: String
    )

    /**
     * Returns Unit, so fetched values never come back from this call itself.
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
                                      pluginData: i_2,
                                      pluginId: String
    )

    suspend fun sendCustomEventToPeers(roomId: String,
                                       peerIds: List<String>,
                                       pluginData: i_2,
                                       pluginId: String
    )

    /**
     * Not suspending. It hands back an f_2 of PluginCommand rather than waiting for commands.
     */
    fun observeCommands(): f_2<PluginCommand>

    /**
     * payload is nullable here, unlike PluginStoreItem.payload, so inserted entries may carry no
     * payload.
     */
    // The names the socket-service plugins controller calls these under.
    suspend fun customPluginEventToRoom(pluginId: String, pluginData: i_2, requestId: String) =
        sendCustomEventToRoom(pluginId, pluginData, requestId)
    suspend fun customPluginEventToPeers(pluginId: String, peerIds: List<String>, pluginData: i_2, requestId: String) =
        sendCustomEventToPeers(pluginId, peerIds, pluginData, requestId)
    suspend fun storeInsertKeys(pluginId: String, storeName: String, storeItems: List<PluginStoreKeyEntry>, requestId: String) =
        insertStoreKeys(pluginId, storeName, storeItems, requestId)
    suspend fun storeGetKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String) =
        getStoreKeys(pluginId, storeName, keys, requestId)
    suspend fun storeDeleteKeys(pluginId: String, storeName: String, keys: List<String>, requestId: String) =
        deleteStoreKeys(pluginId, storeName, keys, requestId)
    suspend fun storeDelete(pluginId: String, storeName: String, requestId: String) =
        deleteStoreData(pluginId, storeName, requestId)

    data class PluginStoreKeyEntry(
        val key:String,
        val payload:i_2?
    )

    data class ActivePlugin(
        val id:String,
        val enabledBy:String
    )

}
