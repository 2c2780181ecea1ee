package app.plugin2

import app.socket.MediaConstants

/**
 * Socket-service codes of the plugin requests and notifications (socket/plugin.proto). Plugins
 * use the same numbers as the "type" of the messages they post to the host.
 */
enum class PluginOpcode(id: Int) {
    ADD_PLUGIN(0),
    REMOVE_PLUGIN(1),
    GET_PLUGINS(2),
    ENABLE_PLUGIN_FOR_ROOM(3),
    ENABLE_PLUGIN_FOR_PEERS(4),
    DISABLE_PLUGIN_FOR_ROOM(5),
    DISABLE_PLUGIN_FOR_PEERS(6),
    CUSTOM_PLUGIN_EVENT_TO_ROOM(7),
    CUSTOM_PLUGIN_EVENT_TO_PEERS(8),
    STORE_INSERT_KEYS(9),
    STORE_GET_KEYS(10),
    STORE_DELETE_KEYS(11),
    STORE_DELETE(12);

    /** Plugin codes sit under prefix 2, apart from the room (0) and preset (5) codes. */
    val value: Int = MediaConstants.INSTANCE.packIds(2, id)
}
