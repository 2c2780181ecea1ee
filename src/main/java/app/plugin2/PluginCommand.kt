/*
 * Defines the closed set of plugin commands as data classes, each fixing its numeric type from a
 * PluginOpcode value and optionally carrying an id. They group into adding or removing a plugin,
 * enabling or disabling it for a room or for peers, custom JSON events to a room or to peers, and
 * store operations. Because the class is sealed, a when over PluginCommand can cover every subtype
 * without an else branch.
 */
package app.plugin2

import kotlinx.serialization.json.JsonElement

/**
 * id defaults to null, and only subtypes that override it pass their id up, so AddPlugin and
 * RemovePlugin always report a null id.
 */
sealed class PluginCommand(val type:Int, open val id:String? = null){

    data class AddPlugin(
        val pluginId:String,
        val enabledBy:String,
        ):PluginCommand(PluginOpcode.ADD_PLUGIN.value)

    data class RemovePlugin(
        val pluginId:String,
        private val disabledBy:String,
        ):PluginCommand(PluginOpcode.REMOVE_PLUGIN.value)

    //to room commands
    data class EnablePluginForRoom(
        override val id: String?,
        val pluginId:String,
        val enabledBy:String,
    ):PluginCommand(PluginOpcode.ENABLE_PLUGIN_FOR_ROOM.value, id)

    /**
     * The peer variants carry no peer list, only the same id, pluginId and actor as the room
     * variants, so they differ from them only by type.
     */
    data class EnablePluginForPeers(
        override val id: String?,
        val pluginId:String,
        val enabledBy:String,
    ):PluginCommand(PluginOpcode.ENABLE_PLUGIN_FOR_PEERS.value, id)

    data class DisablePluginForRoom(
        override val id: String?,
        val pluginId:String,
        val disabledBy:String,
    ):PluginCommand(PluginOpcode.DISABLE_PLUGIN_FOR_ROOM.value, id)

    data class DisablePluginForPeers(
        override val id: String?,
        val pluginId:String,
        val disabledBy:String,
    ):PluginCommand(PluginOpcode.DISABLE_PLUGIN_FOR_PEERS.value, id)



    data class CustomPluginEventToRoom(
        override val id: String?,
        val pluginId:String,
        val pluginData:JsonElement,
    ):PluginCommand(PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value, id)



    data class CustomPluginEventToPeers(
        override val id: String?,
        val pluginId:String,
        val pluginData:JsonElement,
    ):PluginCommand(PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_PEERS.value, id)

    //just store commands

    data class StoreInsertKeys(
        override val id: String?,
        val pluginStore: PluginStore
    ):PluginCommand(PluginOpcode.STORE_INSERT_KEYS.value, id)

    data class StoreGetKeys(
        override val id: String?,
        val pluginStore: PluginStore
    ):PluginCommand(PluginOpcode.STORE_GET_KEYS.value, id)

    data class StoreDeleteKeys(
        override val id: String?,
        val pluginStore: PluginStore
    ):PluginCommand(PluginOpcode.STORE_DELETE_KEYS.value, id)

    /**
     * StoreDelete names the store by pluginId and storeName instead of carrying a PluginStore with
     * items.
     */
    data class StoreDelete(
        override val id: String?,
        val pluginId: String,
        val storeName: String
    ):PluginCommand(PluginOpcode.STORE_DELETE.value, id)





}
