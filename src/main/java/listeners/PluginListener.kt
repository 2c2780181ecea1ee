package listeners

import chat2.DytePlugin
import listener.SdpInvalidLine

/**
 * Plugin events. The on* calls of the plugin controllers reach the send* members.
 */
interface PluginListener : SdpInvalidLine {
    fun sendPluginActivated(plugin: DytePlugin) {}
    fun sendPluginDeactivated(plugin: DytePlugin) {}
    fun sendPluginMessage(plugin: DytePlugin, eventName: String, data: Any?) {}
    fun sendPluginFileRequest(plugin: DytePlugin) {}

    fun onPluginActivated(plugin: DytePlugin) = sendPluginActivated(plugin)
    fun onPluginDeactivated(plugin: DytePlugin) = sendPluginDeactivated(plugin)
    fun onCustomPluginEvent(plugin: DytePlugin, eventName: String, data: Any?) = sendPluginMessage(plugin, eventName, data)
    fun onPluginFileRequest(plugin: DytePlugin) = sendPluginFileRequest(plugin)
}
