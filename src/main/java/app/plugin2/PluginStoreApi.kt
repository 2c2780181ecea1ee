package app.plugin2

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonElement

interface PluginStoreApi {

    suspend fun getActivePlugins():List<ActivePlugin>

    suspend fun addPlugin(pluginId:String, staggered:Boolean)

    suspend fun removePlugin(pluginId:String)

    suspend fun enablePluginForRoom(pluginId:String, requestId:String?)

    suspend fun disablePluginForRoom(pluginId: String, requestId:String?)

    suspend fun enablePluginForPeers(pluginId: String, peerIds:List<String>, requestId:String?)

    suspend fun disablePluginForPeers(pluginId: String, peerIds:List<String>, requestId:String?)

    suspend fun insertStoreKeys(
        pluginId: String,
        storeName: String,
        storeItems: List<PluginStoreKeyEntry>,
        requestId: String?
    )

    /**
     * Returns Unit: the fetched values come back as a StoreGetKeys command from observeCommands.
     */
    suspend fun getStoreKeys(
        pluginId: String,
        storeName: String,
        keys: List<String>,
        requestId: String?
    )

    suspend fun deleteStoreKeys(
        pluginId: String,
        storeName: String,
        keys: List<String>,
        requestId: String?
    )

    suspend fun deleteStoreData(
        pluginId: String,
        storeName: String,
        requestId: String?
    )

    suspend fun sendCustomEventToRoom(pluginId: String,
                                      pluginData: JsonElement,
                                      requestId: String?
    )

    suspend fun sendCustomEventToPeers(pluginId: String,
                                       peerIds: List<String>,
                                       pluginData: JsonElement,
                                       requestId: String?
    )

    /**
     * Not suspending. It hands back a Flow of PluginCommand rather than waiting for commands.
     */
    fun observeCommands(): Flow<PluginCommand>

    /**
     * payload is nullable here, unlike PluginStoreItem.payload, so inserted entries may carry no
     * payload.
     */
    data class PluginStoreKeyEntry(
        val key:String,
        val payload:JsonElement?
    )

    data class ActivePlugin(
        val id:String,
        val enabledBy:String
    )

}
