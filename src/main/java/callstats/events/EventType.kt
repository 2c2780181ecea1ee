/*
 * Lists the 25 call stats event types. Each constant is written and read under its SerialName
 * string, so the snake_case value, not the Kotlin name, is what goes on the wire.
 */
package callstats.events

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EventType {
    /**
     * Renaming a constant leaves its serialized form unchanged. Changing a SerialName string
     * changes both the value sent and the value accepted when decoding.
     */
    @SerialName("websocket_connected") WEBSOCKET_CONNECTED,
    @SerialName("transport_connected") TRANSPORT_CONNECTED,
    @SerialName("dominant_speaker") DOMINANT_SPEAKER,
    @SerialName("ping_stat") PING_STAT,
    @SerialName("media_permission") MEDIA_PERMISSION,
    @SerialName("call_join_begin") CALL_JOIN_BEGIN,
    @SerialName("audio_on") AUDIO_ON,
    @SerialName("audio_off") AUDIO_OFF,
    @SerialName("video_on") VIDEO_ON,
    @SerialName("video_off") VIDEO_OFF,
    @SerialName("reconnect_attempt") RECONNECT_ATTEMPT,
    @SerialName("precall_test_begin") PRECALL_TEST_BEGIN,
    @SerialName("precall_test_complete") PRECALL_TEST_COMPLETE,
    @SerialName("audio_track_muted") AUDIO_TRACK_MUTED,
    @SerialName("video_track_muted") VIDEO_TRACK_MUTED,
    @SerialName("audio_play_failed") AUDIO_PLAY_FAILED,
    @SerialName("video_play_failed") VIDEO_PLAY_FAILED,
    @SerialName("net_quality_test_begin") NET_QUALITY_TEST_BEGIN,
    @SerialName("net_quality_test_end") NET_QUALITY_TEST_END,
    @SerialName("disconnect") DISCONNECT,
    @SerialName("screenshare_start_requested") SCREENSHARE_START_REQUESTED,
    @SerialName("screenshare_started") SCREENSHARE_STARTED,
    @SerialName("screenshare_stopped") SCREENSHARE_STOPPED,
    @SerialName("participant_role") PARTICIPANT_ROLE,
    /**
     * Without a SerialName, a new constant would be serialized under its Kotlin name, such as
     * LEGACY_SWITCH, rather than in snake_case.
     */
    @SerialName("legacy_switch") LEGACY_SWITCH
}
