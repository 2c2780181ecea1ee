package pluginview

import android.content.Context
import android.view.View
import app.flutter.PluginViewHolder
import chat2.DytePlugin
import io.flutter.plugin.platform.PlatformView

/**
 * Shows a plugin's page in the toolkit's widget tree; the holder is built on first use.
 */
class PluginView(private val plugin: DytePlugin, private val context: Context) : PlatformView {
    private var view: PluginViewHolder? = null

    override fun getView(): View? {
        if (view == null) {
            view = PluginViewHolder(plugin, context)
        }
        return view
    }

    override fun dispose() {
        view = null
    }
}
