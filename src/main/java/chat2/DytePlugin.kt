package chat2

import android.view.View
import app.android.PlatformUtilsProvider
import app.android.PresetInfo
import app.android.VideoRenderer
import app.plugin.PluginModel
import app.plugin.PluginsControllerApi
import app.plugin.SocketMessage
import dyte.core.Result
import io.evbenor.core.network.models.PluginConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

/**
 * A plugin of the meeting: its page runs in a web view while the plugin is active, and what the
 * page posts goes to the plugins controller.
 */
class DytePlugin internal constructor(
    val id: String,
    val name: String,
    val description: String,
    val picture: String,
    private: Boolean,
    staggered: Boolean,
    baseURL: String,
    private val scope: CoroutineScope,
    private val webViewProvider: PlatformUtilsProvider,
    private val pluginModel: PluginModel,
    pluginConfig: PluginConfig,
) : PresetInfo {
    private val privatePlugin = private
    private val staggeredPlugin = staggered
    val baseUrl: String = baseURL
    val config: PluginConfig = pluginConfig

    fun isPrivate() = privatePlugin
    fun isStaggered() = staggeredPlugin

    /** Peer that enabled the plugin for the room, as the server names it. */
    var enabledBy: String? = null
        internal set
    var isActive: Boolean = false
        private set

    private var controller: PluginsControllerApi? = null
    private var renderer: VideoRenderer? = null

    /** The plugin's web view; there is one only while the plugin is active. */
    val pluginView: View
        get() = checkNotNull(renderer) { "plugin $id is not active" }.webView

    internal fun setPluginsController(controller: PluginsControllerApi) {
        this.controller = controller
    }

    /** Asks the room to launch this plugin; it opens here when the room says it is enabled. */
    fun enable() {
        scope.launch { controller?.activatePlugin(id, staggeredPlugin) }
    }

    fun disable() {
        scope.launch { controller?.deactivatePlugin(id) }
    }

    /** The page address with this peer's plugin token, or null when authorizing fails. */
    internal suspend fun authorizedUrl(): String? =
        if (pluginModel.enableLocal(name) is Result.Success) pluginModel.localUrl else null

    /** The web view is made and driven on the main thread, the only one a WebView accepts. */
    internal suspend fun activate(url: String): Result<Unit, Exception> = withContext(Dispatchers.Main) {
        try {
            val surface = webViewProvider.videoSurface
            surface.attachPlugin(this@DytePlugin)
            surface.setListener(this@DytePlugin)
            surface.loadUrl(url)
            renderer = surface
            isActive = true
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    internal fun deactivate(): Result<Unit, Exception> {
        renderer?.clearListener()
        renderer = null
        isActive = false
        return pluginModel.disableLocal()
    }

    internal fun cleanup() {
        deactivate()
        controller = null
        scope.cancel()
    }

    /** Passes a message from the room or the controller on to the plugin's page. */
    internal fun onSocketEvent(message: SocketMessage) {
        scope.launch(Dispatchers.Main) { renderer?.postToPage(message.data) }
    }

    override fun onMessageReceived(message: JsonObject) {
        scope.launch { controller?.onPluginMessage(id, SocketMessage(message)) }
    }

    override fun onFileChooserRequested() {
        scope.launch { controller?.onFileRequest(this@DytePlugin) }
    }
}
