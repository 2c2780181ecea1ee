/*
 * Event kinds keyed by path strings. Every path is "websocket/" followed by an event name, and
 * getPath returns the whole string, prefix included.
 */
package signaling;

public enum WebSocketEvent {
    WEB_SOCKET_ROOM_STATE("websocket/room-state"),
    WEB_SOCKET_ROUTER_CAPABILITY("websocket/router-capability"),
    WEB_SOCKET_CREATE_TRANSPORT("websocket/create-transport"),
    WEB_SOCKET_JOIN_ROOM("websocket/join-room"),
    WEB_SOCKET_PEER_JOINED("websocket/peer-joined"),
    /**
     * PEER_LEFT maps to peer-closed, so the word in the path differs from the constant.
     */
    WEB_SOCKET_PEER_LEFT("websocket/peer-closed"),
    WEB_SOCKET_ACTIVE_SPEAKER("websocket/active-speaker"),
    WEB_SOCKET_NO_ACTIVE_SPEAKER("websocket/no-active-speaker"),
    /**
     * PEER_PINNED maps to pin-peer, which reverses the word order.
     */
    WEB_SOCKET_PEER_PINNED("websocket/pin-peer"),
    WEB_SOCKET_RECORDING_STARTED("websocket/recording-started"),
    WEB_SOCKET_RECORDING_STOPPED("websocket/recording-stopped"),
    WEB_SOCKET_WAITLIST_PEER_ADDED("websocket/waitlist-peer-added"),
    WEB_SOCKET_WAITLIST_PEER_CLOSED("websocket/waitlist-peer-closed"),
    WEB_SOCKET_WAITLIST_ACCEPTED("websocket/waitlist-accepted"),
    WEB_SOCKET_WAITLIST_REJECTED("websocket/waitlist-rejected"),
    WEB_SOCKET_SELECTED_PEERS("websocket/selected-peers"),
    WEB_SOCKET_NEW_CONSUMER("websocket/new-consumer"),
    /**
     * Consumer paths put the noun first and the past tense second; for example, RESUME_CONSUMER is
     * consumer-resumed. NEW_CONSUMER above breaks this pattern with new-consumer.
     */
    WEB_SOCKET_RESUME_CONSUMER("websocket/consumer-resumed"),
    WEB_SOCKET_CLOSE_CONSUMER("websocket/consumer-closed"),
    WEB_SOCKET_PAUSE_CONSUMER("websocket/consumer-paused"),
    WEB_SOCKET_CONNECT_TRANSPORT("websocket/connect-transport"),
    WEB_SOCKET_PRODUCER_CONNECT("websocket/producer-connect"),
    WEB_SOCKET_PRODUCER_CLOSED("websocket/producer-closed"),
    WEB_SOCKET_PEER_MUTED("websocket/peer-muted"),
    WEB_SOCKET_PEER_UNMUTED("websocket/peer-unmuted"),
    WEB_SOCKET_MUTE_ALL_VIDEO("websocket/mute-all-video"),
    /**
     * MUTE_ALL_AUDIO maps to mute-all with no audio suffix, unlike mute-all-video above.
     */
    WEB_SOCKET_MUTE_ALL_AUDIO("websocket/mute-all"),
    WEB_SOCKET_DISABLE_VIDEO("websocket/disable-video"),
    WEB_SOCKET_DISABLE_AUDIO("websocket/disable-audio"),
    /**
     * ON_CHAT_MESSAGES maps to get-chat-messages and ON_CHAT_MESSAGE to new-chat-message. The
     * constants differ by one letter, but the paths differ in their first word.
     */
    WEB_SOCKET_ON_CHAT_MESSAGES("websocket/get-chat-messages"),
    WEB_SOCKET_ON_CHAT_MESSAGE("websocket/new-chat-message"),
    /**
     * Likewise, ON_POLL is update-poll and ON_POLLS is get-polls.
     */
    WEB_SOCKET_ON_POLL("websocket/update-poll"),
    WEB_SOCKET_ON_POLLS("websocket/get-polls"),
    WEB_SOCKET_GET_PAGE("websocket/get-page"),
    WEB_SOCKET_KICKED("websocket/kicked"),
    WEB_SOCKET_STARTED_PRESENTING("websocket/started-presenting"),
    WEB_SOCKET_STOPPED_PRESENTING("websocket/stopped-presenting"),
    /**
     * The PEER_-prefixed presenting constants have their own peer- paths, distinct from
     * started-presenting and stopped-presenting.
     */
    WEB_SOCKET_PEER_STARTED_PRESENTING("websocket/peer-started-presenting"),
    WEB_SOCKET_PEER_STOPPED_PRESENTING("websocket/peer-stopped-presenting"),
    WEB_SOCKET_PEER_ADDED_TO_STAGE("websocket/peer-added-to-stage"),
    WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE("websocket/peer-rejected-to-join-stage"),
    WEB_SOCKET_PEER_REMOVED_FROM_STAGE("websocket/peer-removed-from-stage"),
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN("websocket/request-to-join-stage-peer-withdrawn"),
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED("websocket/request-to-join-stage-peer-added"),
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED("websocket/request-to-join-stage-accepted"),
    WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED("websocket/request-to-join-stage-rejected"),
    /**
     * REMOVED_FROM_STAGE and PEER_REMOVED_FROM_STAGE differ only by the peer- prefix in their
     * paths.
     */
    WEB_SOCKET_REMOVED_FROM_STAGE("websocket/removed-from-stage"),
    /**
     * Plugin enable and disable paths put the verb first: enable-plugin and disable-plugin.
     */
    WEB_SOCKET_PLUGIN_ENABLED("websocket/enable-plugin"),
    WEB_SOCKET_PLUGIN_DISABLED("websocket/disable-plugin"),
    WEB_SOCKET_PLUGIN_EVENT("websocket/plugin-event"),
    WEB_SOCKET_PLUGIN_DATA("websocket/plugin-data"),

    WEB_SOCKET_ROOM_MESSAGE("websocket/room-message"),
    /**
     * PEER_MESSAGE maps to the bare websocket/message, matching the message method name in
     * ApiMethod.
     */
    WEB_SOCKET_PEER_MESSAGE("websocket/message");

    private static final kotlin.enums.EnumEntries<WebSocketEvent> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String path;

    WebSocketEvent(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }
}
