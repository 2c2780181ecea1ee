package app.plugin2

import me.i_2
import xd.f_2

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
    data class PluginStoreKeyEntry(
        val key:String,
        val payload:i_2?
    )

    data class ActivePlugin(
        val id:String,
        val enabledBy:String
    )

}
