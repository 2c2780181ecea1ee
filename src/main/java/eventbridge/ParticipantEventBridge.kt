/*
 * Forwards participant callbacks to the sink as named events, each carrying participant data
 * flattened with toMap. Every override calls the interface's default through super, then clears
 * the single shared builder, sets a name and arguments, builds and dispatches, so the builder
 * holds one event at a time. Single-participant events put one map under participant. The list
 * events map every element, and the full participant list uses participantToMap instead of toMap.
 */
package eventbridge

import app.bridge.ArgsBuilder
import app.bridge.EventSink
import app.media.DyteJoinedMeetingParticipant
import app.media.ParticipantInfo
import app.media.RoomParticipants
import chat2.MeetingParticipant
import listeners.ParticipantEventsListener

class ParticipantEventBridge(
    private val sink: EventSink,
) : ParticipantEventsListener {
    /**
     * All overrides reuse this builder; clear() starts each event before the name and args are
     * set.
     */
    private val builder = ArgsBuilder()

    override fun sendVideoUpdate(
        videoEnabled: Boolean,
        participant: MeetingParticipant,
    ) {
        super.sendVideoUpdate(videoEnabled, participant)
        // The media bridge's onVideoUpdate sends isEnabled alone; this one sends videoEnabled
        // together with the participant's map.
        builder.clear().setName("onVideoUpdate").setArgs(HashMap<String, Any?>().apply {
            put("videoEnabled", videoEnabled)
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendParticipantLeave(participant: DyteJoinedMeetingParticipant) {
        super.sendParticipantLeave(participant)
        builder.clear().setName("onParticipantLeave").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendAudioUpdate(
        audioEnabled: Boolean,
        participant: MeetingParticipant,
    ) {
        super.sendAudioUpdate(audioEnabled, participant)
        // Same shape as the video update: the flag under audioEnabled plus the participant map.
        builder.clear().setName("onAudioUpdate").setArgs(HashMap<String, Any?>().apply {
            put("audioEnabled", audioEnabled)
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendScreenShareStarted(participant: DyteJoinedMeetingParticipant) {
        super.sendScreenShareStarted(participant)
        builder.clear().setName("onScreenShareStarted").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendParticipantUnpinned(participant: DyteJoinedMeetingParticipant) {
        super.sendParticipantUnpinned(participant)
        builder.clear().setName("onParticipantUnpinned").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendScreenShareEnded(participant: DyteJoinedMeetingParticipant) {
        super.sendScreenShareEnded(participant)
        builder.clear().setName("onScreenShareEnded").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendParticipantsUpdate(participants: RoomParticipants) {
        super.sendParticipantsUpdate(participants)
        // The name onUpdate here carries the whole RoomParticipants map under participants, not a
        // single participant.
        builder.clear().setName("onUpdate").setArgs(HashMap<String, Any?>().apply {
            put("participants", participants.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendNoActiveSpeaker() {
        super.sendNoActiveSpeaker()
        // The no active speaker event has no payload, so only the name is set before dispatch.
        builder.clear().setName("onNoActiveSpeaker").also { sink.dispatch(it.build()) }
    }

    override fun sendActiveSpeakerChanged(participant: DyteJoinedMeetingParticipant) {
        super.sendActiveSpeakerChanged(participant)
        builder.clear().setName("onActiveSpeakerChanged")
            .setArgs(HashMap<String, Any?>().apply {
                put("participant", participant.toMap())
            })
        sink.dispatch(builder.build())
    }

    override fun sendScreenSharesUpdated() {
        super.sendScreenSharesUpdated()
        // Screen share list changes are signalled by name only; this event carries no list.
        builder.clear().setName("onScreenSharesUpdated").also { sink.dispatch(it.build()) }
    }

    override fun sendParticipantJoin(participant: DyteJoinedMeetingParticipant) {
        super.sendParticipantJoin(participant)
        builder.clear().setName("onParticipantJoin").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendParticipantPinned(participant: DyteJoinedMeetingParticipant) {
        super.sendParticipantPinned(participant)
        builder.clear().setName("onParticipantPinned").setArgs(HashMap<String, Any?>().apply {
            put("participant", participant.toMap())
        })
        sink.dispatch(builder.build())
    }

    override fun sendActiveParticipantsChanged(active: List<DyteJoinedMeetingParticipant>) {
        super.sendActiveParticipantsChanged(active)
        builder.clear().setName("onActiveParticipantsChanged").setArgs(HashMap<String, Any?>().apply {
            // Each participant becomes its own map in list order; an empty list dispatches as an
            // empty list.
            put("active", active.map { it.toMap() })
        })
        sink.dispatch(builder.build())
    }

    /**
     * Builds a four-key map from ParticipantInfo: userId, name, customParticipantId and picture.
     * For example, userId u1 and name N yield userId=u1 and name=N, with the other two copied as
     * they are. Values are not checked, so nulls pass through.
     */
    fun participantToMap(participant: ParticipantInfo): Map<String, *> = hashMapOf(
        "userId" to participant.userId,
        "name" to participant.name,
        "customParticipantId" to participant.customParticipantId,
        "picture" to participant.picture
    )

    override fun sendAllParticipantsUpdated(allParticipants: List<ParticipantInfo>) {
        super.sendAllParticipantsUpdated(allParticipants)
        builder.clear().setName("onAllParticipantsUpdated").setArgs(HashMap<String, Any?>().apply {
            // This list uses participantToMap, so each entry holds just the four ParticipantInfo
            // fields.
            put("allParticipants", allParticipants.map { participantToMap(it) })
        })
        sink.dispatch(builder.build())
    }

}
