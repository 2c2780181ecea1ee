/*
 * Builds one DytePlugin from a plugin's metadata, pairing it with a PluginModel for API and socket
 * access, a permission config looked up by id, and a serial coroutine scope of its own.
 */
package plugins

import app.api.ApiClient2
import app.model.PluginPermissions
import app.android.PlatformUtilsProvider
import app.plugin.PluginModel
import chat2.DytePlugin
import io.evbenor.core.network.models.PluginConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Holds only the dependencies shared by every plugin it builds, so one creator can serve a whole
 * list.
 */
internal class PluginCreator(
    private val pluginsApi: ApiClient2,
    private val dyteBaseUrl: String,
    private val webViewProvider: PlatformUtilsProvider,
    private val pluginPermissions: PluginPermissions,
) {
    /**
     * Returns a new plugin on each call with no caching, so the same id twice yields two separate
     * plugins, each with its own model and scope.
     */
    fun createPlugin(
        id: String,
        name: String,
        description: String,
        picture: String,
        private: Boolean,
        staggered: Boolean,
        baseURL: String,
        pluginSocketServer: String,
    ): DytePlugin {
        // Gets the plugin's own baseURL and the shared dyteBaseUrl.
        val model =
            PluginModel(
                pluginsApi = pluginsApi,
                pluginSocketServer = pluginSocketServer,
                id = id,
                baseUrl = baseURL,
                dyteBaseUrl = dyteBaseUrl,
            )
        // Plugins with no entry for their id in config get FULL_ACCESS.
        val config = pluginPermissions.config[id] ?: PluginConfig("FULL_ACCESS")
        // Every call makes a new serial scope for this plugin, which the plugin then holds.
        val scope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))
        val plugin =
            DytePlugin(
                id = id,
                name = name,
                description = description,
                picture = picture,
                private = private,
                staggered = staggered,
                baseURL = baseURL,
                scope = scope,
                webViewProvider = webViewProvider,
                pluginModel = model,
                pluginConfig = config,
            )
        return plugin
    }
}
