package app.plugin

/**
 * Requests a plugin posts to the host that the host answers itself, under the same type and uuid.
 * The codes stay below the plugin socket opcodes, so both fit one "type" field.
 */
enum class PluginEventType(val code: Int) {
    GET_PLUGIN_INITIATOR(1),
    GET_DISPLAY_TITLE(2),
    GET_ROOM_NAME(3),
    CHAT_MESSAGE(4),
    GET_PEER(5),
    GET_PEERS(6),
    CUSTOM_PLUGIN_EVENT_TO_PARENT(7),
}
