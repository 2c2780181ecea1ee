/*
 * Plugin callbacks with empty defaults; sendPluginMessage passes the event name and an untyped,
 * possibly null, data value.
 */
package listeners

import chat2.DytePlugin
import listener.SdpInvalidLine

/**
 * Plugin events.
 */
interface PluginListener : SdpInvalidLine {
    fun sendPluginActivated(plugin: DytePlugin) {}
    fun sendPluginDeactivated(plugin: DytePlugin) {}
    fun sendPluginMessage(plugin: DytePlugin, eventName: String, data: Any?) {}
    fun sendPluginFileRequest(plugin: DytePlugin) {}
}
