/*
 * Tracks a fixed set of plugins by id and which of them are currently open, gating opening and
 * closing on this peer's permissions and announcing each change. Construction registers every
 * plugin and gives it a reference back to the controller. Joining a room starts the subclass's
 * loading of already-active plugins on the shared scope. Public activate and deactivate calls
 * switch to the scope's context, check permissions and defer to subclass hooks. Those hooks rely
 * on the protected enable and disable helpers to update the active map and notify both plugin
 * listeners and the meeting notifier.
 */
package app.plugin

import app.controllers.MeetingEvent
import app.controllers.MeetingListener
import app.model.PluginPermissions
import app.util.JsonConverter
import chat2.DytePlugin
import dyte.core.Result
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import observability.DyteLogger
import events.EventEmitter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.PluginListener

abstract class PluginsController internal constructor(
    protected val scope: CoroutineScope,
    private val selfPluginsPermissions: PluginPermissions,
    protected val roomJoinListenerStore: PluginsRoomJoinListenerStore,
    private val flutterNotifier: MeetingListener,
    plugins: List<DytePlugin>
) : EventEmitter<PluginListener>(), PluginsControllerApi,
    PluginsRoomJoinedListener {
    /**
     * Filled in init; a plugin whose id repeats replaces the earlier entry with that id.
     */
    protected val allPluginMap: MutableMap<String, DytePlugin> = mutableMapOf()
    /**
     * Within this class, entries are added only after a plugin's activate returns Success and
     * removed only after deactivate returns Success.
     */
    protected val activePluginMap: MutableMap<String, DytePlugin> = mutableMapOf()
    protected val logger = DyteLogger

    init {
        plugins.forEach { plugin ->
            allPluginMap[plugin.id] = plugin
            plugin.setPluginsController(this)
        }
    }

    override fun onRoomJoined() {
        // Runs detached from the caller; catching here keeps a load failure from reaching the
        // scope's exception handling, so it is only logged.
        scope.launch {
            try {
                loadActivePlugins()
            } catch (exception: Exception) {
                logger.errorWithException("DytePlugin::loadActivePlugins::failure", exception)
            }
        }
    }

    abstract suspend fun loadActivePlugins()

    override suspend fun activatePlugin(pluginId: String, isRestoring: Boolean): Result<Unit, Exception> {
        return withContext(scope.coroutineContext) {
            // With canLaunch false the call returns Failure at once and activatePluginLocally is
            // never reached.
            if (!selfPluginsPermissions.canLaunch) {
                logger.info("DytePlugin::activatePlugin::failure permission denied")
                return@withContext Result.Failure(UnsupportedOperationException("Not permitted to activate plugin"))
            }
            return@withContext activatePluginLocally(pluginId, isRestoring)
        }
    }

    protected abstract suspend fun activatePluginLocally(pluginId: String, isRestoring: Boolean): Result<Unit, Exception>

    override suspend fun deactivatePlugin(pluginId: String): Result<Unit, Exception> {
        return withContext(scope.coroutineContext) {
            // With canClose false the call returns Failure without calling
            // deactivatePluginLocally.
            if (!selfPluginsPermissions.canClose) {
                logger.info("DytePlugin::deactivatePlugin::failure permission denied")
                return@withContext Result.Failure(UnsupportedOperationException("Not permitted to deactivate plugin"))
            }
            return@withContext deactivatePluginLocally(pluginId)
        }
    }

    protected abstract suspend fun deactivatePluginLocally(pluginId: String): Result<Unit, Exception>

    protected suspend fun disablePluginLocallyAndNotify(pluginId: String) {
        // An id that is not active is a no-op; if deactivate fails, the plugin stays active and no
        // event is sent.
        activePluginMap[pluginId]?.let { plugin ->
            val result = plugin.deactivate()
            if (result is Result.Success) {
                activePluginMap.remove(plugin.id)
                emitEvent { pluginEventListener -> pluginEventListener.sendPluginDeactivated(plugin) }
                // The list is built after removal, so the notifier sees the remaining active
                // plugins.
                flutterNotifier.onEvent(MeetingEvent.ActivePluginsUpdated(getActivePluginList()))
            }
        }
    }

    /**
     * The room says the plugin is enabled: records who enabled it and opens it here with this
     * peer's authorized page address.
     */
    protected suspend fun enablePlugin(pluginId: String, pluginInitiatorId: String) {
        // An unknown id returns silently.
        val plugin = allPluginMap[pluginId] ?: return
        plugin.enabledBy = pluginInitiatorId
        // If authorizedUrl() yields null, enabledBy is already set but the plugin is not opened.
        enablePluginLocallyAndNotify(pluginId, plugin.authorizedUrl() ?: return)
    }

    protected suspend fun enablePluginLocallyAndNotify(pluginId: String, url: String) {
        val plugin = allPluginMap[pluginId]
        if (plugin != null) {
            // On any non-Success result nothing is stored or emitted; activating an already-active
            // plugin overwrites its entry and emits again.
            if (plugin.activate(url) is Result.Success) {
                activePluginMap[plugin.id] = plugin
                emitEvent { pluginEventListener -> pluginEventListener.sendPluginActivated(plugin) }
                flutterNotifier.onEvent(MeetingEvent.ActivePluginsUpdated(getActivePluginList()))
            }
        }
    }

    fun getActivePluginList(): List<DytePlugin> {
        // Returns a copy, so later map changes do not alter a list already handed out.
        return activePluginMap.values.toList()
    }

    fun getAllPluginList(): List<DytePlugin> {
        return allPluginMap.values.toList()
    }

    open suspend fun onCleared() {
        withContext(scope.coroutineContext) {
            // Cleans up every known plugin, active or not; neither map is emptied here.
            allPluginMap.values.forEach { it.cleanup() }
        }
    }

    override suspend fun onFileRequest(plugin: DytePlugin) {
        withContext(scope.coroutineContext) {
            // Requests from plugins that are not currently active are dropped.
            if (activePluginMap.containsKey(plugin.id)) {
                emitEvent { pluginEventListener -> pluginEventListener.sendPluginFileRequest(plugin) }
            }
        }
    }

    protected fun sendCustomPluginEventToParent(plugin: DytePlugin, eventPayload: JsonObject) {
        // First, get the 'eventName' and ensure it's a non-null string.
        val eventName = eventPayload["eventName"]?.jsonPrimitive?.contentOrNull
        if (eventName == null) {
            logger.warn("DytePlugin::sendCustomPluginEventToParent::error Event name is null")
            return
        }

        // Get the 'data' element.
        val dataDynamic = eventPayload["data"]
        // Only a missing key reaches this branch: {"eventName":"x"} sends a null payload, while
        // {"eventName":"x","data":null} holds a JsonNull and goes to the converter.
        if (dataDynamic == null) {
            // If no data is provided, call the callback with a null payload.
            emitEvent { pluginEventListener ->
                pluginEventListener.sendPluginMessage(plugin, eventName, null)
            }
        } else {
            // If data exists, convert it to a native type and pass it along.
            val nativeData = try {
                JsonConverter.toAny(dataDynamic)
            } catch (e: Exception) {
                // Conversion failures are logged and the event is dropped.
                logger.warn("DytePlugin::sendCustomPluginEventToParent::error ${e.message}")
                return
            }
            emitEvent { pluginEventListener ->
                pluginEventListener.sendPluginMessage(plugin, eventName, nativeData)
            }
        }
    }

    protected fun sendPluginEventToPlugin(pluginId: String, payload: JsonObject) {
        // Payloads for ids that are not active are dropped without logging.
        val plugin = activePluginMap[pluginId]
        if (plugin != null) {
            plugin.onSocketEvent(SocketMessage(payload))
        }
    }
}
