package app.plugin

import chat2.DytePlugin
import dyte.core.Result

/**
 * What a plugin asks of its controller: to be launched or closed for the room, to have a file
 * chosen, and to have a message from its page handled.
 */
interface PluginsControllerApi {
    suspend fun activatePlugin(pluginId: String, isRestoring: Boolean): Result<Unit, Exception>
    suspend fun deactivatePlugin(pluginId: String): Result<Unit, Exception>
    suspend fun onFileRequest(plugin: DytePlugin)
    suspend fun onPluginMessage(pluginId: String, message: SocketMessage)
}
