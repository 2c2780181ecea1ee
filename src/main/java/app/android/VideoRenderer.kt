package app.android

import chat2.DytePlugin
import dyte.core.PluginWebView
import kotlinx.serialization.json.JsonObject

/**
 * Shows a plugin's page and passes messages between the page and the app.
 */
interface VideoRenderer {
    val webView: PluginWebView

    fun clearListener()
    fun postToPage(payload: JsonObject)
    fun loadUrl(url: String)
    fun attachPlugin(dytePlugin: DytePlugin)
    fun setListener(listener: PresetInfo)
}
