/*
 * Places a plugin's own view inside an inflated plugin_view layout, attaching it once during
 * construction.
 */
package app.flutter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import chat.download.R
import chat2.DytePlugin

class PluginViewHolder(private val plugin: DytePlugin, context: Context) :
    FrameLayout(context) {
    private val container: FrameLayout
    init {
        View.inflate(context, R.layout.plugin_view, this)
        // The !! throws if the layout has no plugin_container.
        container = findViewById<FrameLayout>(R.id.plugin_container)!!
        attachPluginView()
    }

    private fun attachPluginView() {
        val child = plugin.pluginView
        // Clearing before adding keeps the container at one child, the plugin view.
        container.removeAllViews()
        // A view can only have one parent, so detach it first.
        (child.parent as? ViewGroup)?.removeView(child)
        container.addView(child)
    }
}
