/*
 * Models one named plugin store as a list of keyed JSON payloads, each with a timestamp and peer.
 */
package app.plugin2

import kotlinx.serialization.json.JsonElement

data class PluginStore(
    val pluginId:String,
    val storeName:String,
    val storeItems:List<PluginStoreItem>
){
    data class PluginStoreItem(
        val timestamp:String,
        val peerId:String,
        val key:String,
        val payload:JsonElement
    )
}
