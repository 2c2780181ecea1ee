/*
 * Models call-statistics events as a closed, kotlinx-serializable family of records, each carrying
 * a timestamp, a metadata payload and an EventType fixed by its subclass. Because the base is
 * sealed and marked @Serializable, the serializer encodes an entry polymorphically, tagging it
 * with the subclass's @SerialName string so the matching subclass is rebuilt on decode. Five
 * subclasses narrow metaData to a specific EventData subtype, and the other twenty accept any
 * EventData. The timestamp can be reassigned after construction, while the event type and the
 * metadata reference cannot.
 */
package callstats.events

import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealing keeps every subclass in this file, so a when expression over EventEntry can be
 * exhaustive without an else branch. Adding a subclass makes such expressions fail to compile
 * until they cover it.
 */
@Serializable
sealed class EventEntry {
    /**
     * Each subclass sets this with an initializer in its body rather than a constructor parameter,
     * so callers cannot build an entry whose type disagrees with its class.
     */
    abstract val event: EventType
    /**
     * Declared as the base EventData so code handling any entry can read it. Subclasses that need
     * a particular payload override it with a narrower subtype.
     */
    abstract val metaData: EventData
    /**
     * A var, so the instant can be replaced on an existing entry. Every subclass takes it as its
     * first constructor parameter.
     */
    abstract var timestamp: Instant

    /**
     * The serial name is the discriminator written into encoded output and matched on decode. It
     * is a literal, independent of the Kotlin package and class name, so renaming the class leaves
     * the format unchanged, but editing this string leaves previously encoded entries unreadable.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.WebSocketConnectedEntry")
    class WebSocketConnectedEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.WEBSOCKET_CONNECTED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.TransportConnectedEntry")
    class TransportConnectedEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.TRANSPORT_CONNECTED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.DominantSpeakerEntry")
    class DominantSpeakerEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.DOMINANT_SPEAKER
    }

    /**
     * Narrowing metaData to PingStatsData means the constructor accepts only that subtype, and
     * readers reach its members without a cast.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.PingStatsEntry")
    class PingStatsEntry(
        override var timestamp: Instant,
        override val metaData: EventData.PingStatsData
    ) : EventEntry() {
        override val event: EventType = EventType.PING_STAT
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.MediaPermissionEntry")
    class MediaPermissionEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.MEDIA_PERMISSION
    }

    /**
     * Like the ping entry, the join-begin entry accepts only CallJoinBeginData, so the payload
     * shape is checked at compile time.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.CallJoinBeginEntry")
    class CallJoinBeginEntry(
        override var timestamp: Instant,
        override val metaData: EventData.CallJoinBeginData
    ) : EventEntry() {
        override val event: EventType = EventType.CALL_JOIN_BEGIN
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioOnEntry")
    class AudioOnEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.AUDIO_ON
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ReconnectAttemptEntry")
    class ReconnectAttemptEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.RECONNECT_ATTEMPT
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.PreCallTestBeginEntry")
    class PreCallTestBeginEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.PRECALL_TEST_BEGIN
    }

    /**
     * Completion of a pre-call test carries PreCallTestCompleteData, while the begin entry above
     * takes plain EventData.
     */
    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.PreCallTestCompleteEntry")
    class PreCallTestCompleteEntry(
        override var timestamp: Instant,
        override val metaData: EventData.PreCallTestCompleteData
    ) : EventEntry() {
        override val event: EventType = EventType.PRECALL_TEST_COMPLETE
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioTrackFailureEntry")
    class AudioTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * This failure entry is tagged AUDIO_TRACK_MUTED, so code filtering on event finds it
         * under that type rather than under a separate failure type.
         */
        override val event: EventType = EventType.AUDIO_TRACK_MUTED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoTrackFailureEntry")
    class VideoTrackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * The video counterpart follows the same pattern and is tagged VIDEO_TRACK_MUTED.
         */
        override val event: EventType = EventType.VIDEO_TRACK_MUTED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioPlaybackFailureEntry")
    class AudioPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * Playback failures map to AUDIO_PLAY_FAILED and VIDEO_PLAY_FAILED, which are distinct
         * from the track-muted types above.
         */
        override val event: EventType = EventType.AUDIO_PLAY_FAILED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoPlaybackFailureEntry")
    class VideoPlaybackFailureEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.VIDEO_PLAY_FAILED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.AudioOffEntry")
    class AudioOffEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.AUDIO_OFF
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoOnEntry")
    class VideoOnEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.VIDEO_ON
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.VideoOffEntry")
    class VideoOffEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.VIDEO_OFF
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.NetworkQualityTestBeginEntry")
    class NetworkQualityTestBeginEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.NET_QUALITY_TEST_BEGIN
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.DisconnectEntry")
    class DisconnectEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.DISCONNECT
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.NetworkQualityTestEndEntry")
    class NetworkQualityTestEndEntry(
        override var timestamp: Instant,
        override val metaData: EventData.NetworkQualityTestEndData
    ) : EventEntry() {
        /**
         * Only the end of a network quality test narrows its payload, to
         * NetworkQualityTestEndData. The begin entry above takes generic EventData.
         */
        override val event: EventType = EventType.NET_QUALITY_TEST_END
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ScreenShareRequestedEntry")
    class ScreenShareRequestedEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        /**
         * Requested, started and stopped screen sharing each get their own EventType, so a request
         * can be told apart from an actual start by event alone.
         */
        override val event: EventType = EventType.SCREENSHARE_START_REQUESTED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ScreenShareStartedEntry")
    class ScreenShareStartedEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.SCREENSHARE_STARTED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ScreenShareStoppedEntry")
    class ScreenShareStoppedEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.SCREENSHARE_STOPPED
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.ParticipantRoleToggleEntry")
    class ParticipantRoleToggleEntry(
        override var timestamp: Instant,
        override val metaData: EventData.ParticipantRoleToggleData
    ) : EventEntry() {
        /**
         * ParticipantRoleToggleData is the last narrowed payload in the hierarchy. The entry below
         * takes plain EventData.
         */
        override val event: EventType = EventType.PARTICIPANT_ROLE
    }

    @Serializable
    @SerialName("io.evbenor.callstats.events.EventEntry.LegacySwitchEntry")
    class LegacySwitchEntry(
        override var timestamp: Instant,
        override val metaData: EventData
    ) : EventEntry() {
        override val event: EventType = EventType.LEGACY_SWITCH
    }
}
