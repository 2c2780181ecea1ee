/*
 * Reports plugin activation, deactivation, messages and file requests to the sink. The same seven
 * plugin fields are sent in two layouts. Activation and deactivation put them directly into the
 * event's arguments, while messages and file requests nest them under plugin via pluginToMap. Each
 * method clears the shared builder, sets name and arguments, then dispatches.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import chat2.DytePlugin
import listeners.PluginListener

class PluginEventBridge(
    private val sink: EventSink,
) : PluginListener {
    private val builder = ArgsBuilder()


    /**
     * Seven keys: isPrivate and isStaggered are read as calls and stored under private and
     * staggered, and baseUrl is stored as baseURL.
     */
    private fun pluginToMap(plugin: chat2.DytePlugin): Map<String, Any?> =
        mapOf(
            "id" to plugin.id,
            "name" to plugin.name,
            "description" to plugin.description,
            "picture" to plugin.picture,
            "private" to plugin.isPrivate(),
            "staggered" to plugin.isStaggered(),
            "baseURL" to plugin.baseUrl
        )

    override fun sendPluginDeactivated(plugin: DytePlugin) {
        super.sendPluginDeactivated(plugin)
        builder.clear().setName("onPluginDeactivated")
            .setArgs(HashMap<String, Any?>().apply {
                // Fields are written flat here with the same keys as pluginToMap, so the payload
                // is the plugin map itself with no plugin wrapper.
                put("id", plugin.id)
                put("name", plugin.name)
                put("description", plugin.description)
                put("picture", plugin.picture)
                put("private", plugin.isPrivate())
                put("staggered", plugin.isStaggered())
                put("baseURL", plugin.baseUrl)
            })
        sink.dispatch(builder.build())
    }

    override fun sendPluginActivated(plugin: DytePlugin) {
        super.sendPluginActivated(plugin)
        builder.clear().setName("onPluginActivated")
            .setArgs(HashMap<String, Any?>().apply {
                put("id", plugin.id)
                put("name", plugin.name)
                put("description", plugin.description)
                put("picture", plugin.picture)
                put("private", plugin.isPrivate())
                put("staggered", plugin.isStaggered())
                put("baseURL", plugin.baseUrl)
            })
        sink.dispatch(builder.build())
    }

    override fun sendPluginMessage(plugin: DytePlugin, eventName: String, data: Any?) {
        super.sendPluginMessage(plugin, eventName, data)
        builder.clear().setName("onPluginMessage")
            .setArgs(HashMap<String, Any?>().apply {
                put("plugin", pluginToMap(plugin))
                put("eventName", eventName)
                // data is sent in its toString form, so a null payload arrives as the string null
                // and any object arrives as a string.
                put("data", data.toString())
            })
        sink.dispatch(builder.build())
    }

    override fun sendPluginFileRequest(plugin: DytePlugin) {
        builder.clear().setName("onPluginFileRequest")
            .setArgs(HashMap<String, Any?>().apply {
                put("plugin", pluginToMap(plugin))
            })
        sink.dispatch(builder.build())
    }
}
