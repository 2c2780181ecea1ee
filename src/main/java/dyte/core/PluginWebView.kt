/*
 * A WebView that gates its touch handling on the bound plugin's accessControl; listeners set from
 * outside are accepted only for FULL_ACCESS.
 */
package dyte.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView
import chat2.DytePlugin

@SuppressLint("ClickableViewAccessibility")
class PluginWebView(context: Context) : WebView(context) {

    private var plugin: DytePlugin? = null

    override fun setOnTouchListener(onTouch: OnTouchListener?) {
        // A listener set while no plugin is bound is dropped.
        if (plugin?.config?.accessControl == "FULL_ACCESS")
            super.setOnTouchListener(onTouch)
    }

    fun setPlugin(plugin: DytePlugin) {
        this.plugin = plugin
        if (plugin.config.accessControl == "VIEW_ONLY") {
            // Calls super to bypass the gate above; returning true consumes each touch, so
            // VIEW_ONLY content gets no input.
            super.setOnTouchListener { _, motionEvent -> allowTouch(motionEvent) }
        }
    }

    private fun allowTouch(motionEvent: MotionEvent): Boolean {
        return true
    }

}
