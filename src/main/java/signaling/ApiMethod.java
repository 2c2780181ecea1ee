/*
 * Request kinds for the signalling channel, each bound to the method-name string that
 * getMethodName returns.
 */
package signaling;

public enum ApiMethod {
    GET_ROOM_STATE("getRoomState"),
    GET_ROUTER_RTP_CAPABILITIES("getRouterRtpCapabilities"),

    CREATE_WEB_RTC_TRANSPORT("createWebRtcTransport"),
    JOIN_ROOM("joinRoom"),
    CONNECT_WEB_RTC_TRANSPORT("connectWebRtcTransport"),
    PRODUCE("produce"),
    // Request to pause the producer
    PAUSE_PRODUCER("pauseProducer"),
    // Request to resume the producer
    RESUME_PRODUCER("resumeProducer"),
    // Request to close the producer
    CLOSE_PRODUCER("closeProducer"),
    /**
     * Wire names do not follow the constant names: MUTE_SELF_AUDIO maps to muteSelf and
     * UN_MUTE_SELF_AUDIO to unmuteSelf.
     */
    MUTE_SELF_AUDIO("muteSelf"),
    UN_MUTE_SELF_AUDIO("unmuteSelf"),

    GET_CHAT_MESSAGES("getChatMessages"),
    SEND_CHAT_MESSAGE("chatMessage"),
    VOTE_POLL("votePoll"),
    GET_POLLS("getPolls"),
    NEW_POLL("newPoll"),
    GET_PAGE("getPage"),
    MUTE_ALL_VIDEO("muteAllVideo"),
    /**
     * MUTE_ALL_AUDIO maps to muteAllNew while MUTE_ALL_VIDEO maps to muteAllVideo, so matching
     * must use getMethodName, not name().
     */
    MUTE_ALL_AUDIO("muteAllNew"),
    KICK_ALL("kickAll"),

    /**
     * Per-peer audio muting maps to disableAudioPeerNew rather than to a mute-prefixed name.
     */
    MUTE_PEER_AUDIO("disableAudioPeerNew"),
    MUTE_PEER_VIDEO("disableVideoPeer"),
    KICK_PEER("kick"),

    // Plugins
    ADD_ROOM_PLUGIN("addPlugin"),
    REMOVE_ROOM_PLUGIN("removePlugin"),
    PIN_PARTICIPANT("pinPeer"),
    START_PRESENTING("startPresenting"),
    STOP_PRESENTING("stopPresenting"),
    /**
     * ACCEPT_PRESENTING_REQUEST maps to acceptAllRequestToJoinStage, while the reject counterpart
     * has no All.
     */
    ACCEPT_PRESENTING_REQUEST("acceptAllRequestToJoinStage"),
    REJECT_PRESENTING_REQUEST("rejectRequestToJoinStage"),
    REMOVE_PEER_FROM_STAGE("removePeerFromStage"),
    REQUEST_TO_JOIN_STAGE("requestToJoinStage"),
    WITHDRAW_REQUEST_TO_JOIN_STAGE("withdrawRequestToJoinStage"),
    ACCEPT_WAITLIST_REQUEST("acceptWaitingRequest"),
    REJECT_WAITLIST_REQUEST("rejectWaitingRequest"),
    ROOM_MESSAGE("roomMessage"),
    /**
     * PEER_MESSAGE maps to the bare name message, and ROOM_MESSAGE maps to roomMessage.
     */
    PEER_MESSAGE("message");

    /**
     * Holds every constant in declaration order, built once from values().
     */
    private static final kotlin.enums.EnumEntries<ApiMethod> lookup = kotlin.enums.EnumEntriesKt.enumEntries(values());

    private final String methodName;

    ApiMethod(String methodName) {
        this.methodName = methodName;
    }
    public final String getMethodName() {
        return methodName;
    }
}
