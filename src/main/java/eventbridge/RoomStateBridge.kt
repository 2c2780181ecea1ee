/*
 * Pushes room-wide data to the sink: self permissions, screen shares, the plugin list and meeting
 * metadata. Each method shapes its input into plain maps, strings and lists, then clears the
 * shared builder, names the event and dispatches it.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import app.media.DyteJoinedMeetingParticipant
import io.evbenor.core.network.models.UserPresetDesignToken
import app.model.Permissions
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.listeners.DataUpdateListener

class RoomStateBridge(
    private val sink: EventSink,
) : DataUpdateListener {
    private val builder = ArgsBuilder()

    override fun pushPermissions(permission: Permissions) {
        // toMutableMap copies only the top level, so the nested chat map is still the one toMap
        // returned, and the write below goes into it.
        val rawSelfPermissions = (permission.toMap()).toMutableMap()
        // The cast throws if toMap has no chat entry or the entry is not a mutable map, and no
        // event is sent in that case.
        val chat = ((rawSelfPermissions["chat"] as MutableMap<String, Any?>))
        // canSend is set from the typed permission object, replacing whatever toMap put there.
        chat["canSend"] = permission.chat.canSend
        builder.clear().setName("onSelfPermissionsUpdate")
            .setArgs(HashMap<String, Any?>().apply {
                put("selfPermissions", rawSelfPermissions)
            })
        sink.dispatch(builder.build())
    }

    override fun pushScreenShares(screenShares: List<DyteJoinedMeetingParticipant>) {
        builder.clear().setName("onScreenShareUpdate").setArgs(HashMap<String, Any?>().apply {
            put("screenShares", screenShares.map { it.toMap() })
        })
        sink.dispatch(builder.build())
    }

    override fun pushPlugins(plugins: List<chat2.DytePlugin>) {
        builder.clear().setName("onPluginsUpdates")
            .setArgs(HashMap<String, Any?>().apply {
                // Each plugin becomes the same seven-key map the plugin bridge uses, with private
                // and staggered taken from the isPrivate and isStaggered calls. An empty list
                // gives an empty plugins list.
                put("plugins", plugins.map {
                    mapOf(
                        "id" to it.id,
                        "name" to it.name,
                        "description" to it.description,
                        "picture" to it.picture,
                        "private" to it.isPrivate(),
                        "staggered" to it.isStaggered(),
                        "baseURL" to it.baseUrl
                    )
                })
            })
        sink.dispatch(builder.build())
    }

    override fun pushMeta(
        roomName: String,
        meetingTitle: String,
        meetingStartedTimestamp: String,
        roomType: String,
        designToken: UserPresetDesignToken,
    ) {
        // Each design token part is sent as a JSON string.
        val designTokenMap = hashMapOf(
            "borderRadiusType" to Json.encodeToString(designToken.borderRadius),
            "borderWidth" to Json.encodeToString(designToken.borderWidth),
            "colors" to Json.encodeToString(designToken.colors),
        )
        builder.clear().setName("onMetaUpdate")
            .setArgs(HashMap<String, Any?>().apply {
                // The four strings pass through unchanged; only the design token is re-encoded.
                put("roomName", roomName)
                put("meetingTitle", meetingTitle)
                put("meetingStartedTimestamp", meetingStartedTimestamp)
                put("roomType", roomType)
                put("designToken", designTokenMap)
            })
        sink.dispatch(builder.build())
    }

}
