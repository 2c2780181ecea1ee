/*
 * Exercises plugins end to end for two peers: listing, activation by the host, the page-to-app
 * bridge, page-to-page room events and store traffic, and deactivation. The test plays each plugin
 * page itself. It calls postMessage on the JavaScript interface the web view registered as
 * "WebViewInterface", and it reads what the app sent back to the page from the shadow's last
 * evaluated script. Node meetings use string message types, while hive meetings use numeric types
 * and uuids, partly taken from PluginOpcode. Each test passes its own to-parent message and a more
 * lambda holding its format's extra steps. That lambda runs after the custom event and before ann
 * disables the plugin.
 */
package jobs

import android.webkit.WebView
import chat2.DytePlugin
import listeners.PluginListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Both peers list the plugins; the host activates one and it opens in both peers' web
 * views at its authorized page; the page raises a custom event to the app; the page's room event
 * and store write reach the other peer's page, and the store is read back; the host deactivates it
 * and it closes for both.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PluginsJobTest {
    companion object {
        @JvmStatic @BeforeClass fun backend() = JobFixture.startBackend()
    }

    /**
     * The room node format: string types, and the plugin's own id in each payload. u4 is the uuid
     * bob's read is tagged with, so the reply can be picked out by it.
     */
    @Test fun roomNodePlugins() = plugins("node-plug", """{"type":"pluginEventToParent","payload":{"eventName":"drawn","data":{"n":1}}}""") { ann, bob ->
        post(ann, """{"type":"pluginEvent","payload":{"id":"${ann.id}","stroke":"line"}}""")
        // lastScript holds only the most recent script, so each wait follows right after the post
        // it checks.
        JobFixture.waitFor("bob's page gets the room event") { lastScript(bob).contains("stroke") }
        post(ann, """{"type":"storePluginData","payload":{"id":"${ann.id}","data":{"k1":{"x":5}}}}""")
        // The store write must reach bob's page marked plugin-data and carrying key k1.
        JobFixture.waitFor("bob's page gets the store write") { lastScript(bob).let { it.contains("plugin-data") && it.contains("k1") } }
        post(bob, """{"type":"getPluginData","payload":{"id":"${bob.id}","uuid":"u4"}}""")
        // Bob reads the store back; the reply must carry his uuid u4 and the k1 written by ann.
        JobFixture.waitFor("bob's page reads the store") { lastScript(bob).let { it.contains("u4") && it.contains("k1") } }
    }

    /**
     * The hive format: numeric types with a uuid per message. The type number of the to-parent
     * message is written as given.
     */
    @Test fun socketServicePlugins() = plugins("hive-plug", """{"type":7,"uuid":"u1","payload":{"eventName":"drawn","data":{"n":1}}}""") { ann, bob ->
        val room = app.plugin2.PluginOpcode.CUSTOM_PLUGIN_EVENT_TO_ROOM.value
        post(ann, """{"type":$room,"uuid":"u2","payload":{"stroke":"line"}}""")
        JobFixture.waitFor("bob's page gets the room event") { lastScript(bob).contains("stroke") }
        val insert = app.plugin2.PluginOpcode.STORE_INSERT_KEYS.value
        // Inserts key k1 into the store named board.
        post(ann, """{"type":$insert,"uuid":"u3","payload":{"store":"board","insertKeys":[{"key":"k1","payload":{"x":5}}]}}""")
        // This format carries no read-back step.
        JobFixture.waitFor("bob's page gets the store write") { lastScript(bob).let { it.contains("storeItems") && it.contains("k1") } }
    }

    /**
     * Fails with ClassCastException if the plugin's view is not a WebView.
     */
    private fun view(plugin: DytePlugin) = plugin.pluginView as WebView

    /**
     * Returns "" before any script has run, so the contains checks just stay false.
     */
    private fun lastScript(plugin: DytePlugin) = shadowOf(view(plugin)).lastEvaluatedJavascript ?: ""

    /** What the plugin's page posts through the bridge the web view gives it. */
    private fun post(plugin: DytePlugin, message: String) {
        val bridge = shadowOf(view(plugin)).getJavascriptInterface("WebViewInterface")
        // Reflection is used because only the interface object is at hand, not its type.
        // isAccessible lets the call through even when the class is not public. The call is the
        // same one the page's JavaScript would make.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, message)
    }

    /**
     * more defaults to doing nothing.
     */
    private fun plugins(meetingId: String, toParent: String, more: (DytePlugin, DytePlugin) -> Unit = { _, _ -> }) {
        val ann = Peer(meetingId, "ann").join()
        val bob = Peer(meetingId, "bob", host = false).join()
        // bob, though not a host, lists both plugins in this order.
        assertEquals(listOf("whiteboard", "notes"), bob.client.pluginsModule.getAll().map { it.name })
        var event: Pair<String, Any?>? = null
        ann.client.addPluginListener(object : PluginListener {
            override fun sendPluginMessage(plugin: DytePlugin, eventName: String, data: Any?) { event = eventName to data }
        })
        var bobClosed = false
        bob.client.addPluginListener(object : PluginListener {
            override fun sendPluginDeactivated(plugin: DytePlugin) { bobClosed = true }
        })

        ann.client.pluginsModule.getAll().first { it.name == "whiteboard" }.enable()
        // Each peer's active list must be exactly ["whiteboard"], not just contain it.
        JobFixture.waitFor("open for both") { listOf(ann, bob).all { it.client.pluginsModule.getActive().map { p -> p.name } == listOf("whiteboard") } }
        // single() throws if more than one plugin is active, so both boards are the whiteboard.
        val annBoard = ann.client.pluginsModule.getActive().single()
        val bobBoard = bob.client.pluginsModule.getActive().single()
        // Bob's web view must have loaded a URL under /plugins/whiteboard/.
        assertTrue(shadowOf(view(bobBoard)).lastLoadedUrl.contains("/plugins/whiteboard/"))

        post(annBoard, toParent)
        // ann's PluginListener records the event name from the toParent message.
        JobFixture.waitFor("the app hears the page's event") { event?.first == "drawn" }
        more(annBoard, bobBoard)

        annBoard.disable()
        // Closed only when bob's listener heard the deactivation and both active lists are empty.
        JobFixture.waitFor("closed for both") { bobClosed && listOf(ann, bob).all { it.client.pluginsModule.getActive().isEmpty() } }
    }
}
