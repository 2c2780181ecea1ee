/*
 * Creates Flutter platform views for plugins. The "id" entry of the creation args picks a plugin
 * from the plugins module, and that plugin is wrapped in a PluginView.
 */
package app.flutter

import android.content.Context
import chat2.DytePlugin
import dyte.core.DyteMobileClient
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import pluginview.PluginView

class PluginViewFactory(private val mobileClient: DyteMobileClient) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {
        // Unchecked cast: a non-map args throws ClassCastException.
        val map = args as Map<String?, Any?>
        val plugin: DytePlugin =
            mobileClient.pluginsModule.getAll().firstOrNull { it.id == map["id"] }!!

        if (context == null) {
            throw AssertionError("context for DytePluginView is null!")
        }
        return PluginView(plugin, context)
    }
}
