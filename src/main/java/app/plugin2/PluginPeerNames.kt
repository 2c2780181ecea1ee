package app.plugin2

import app.media.RoomParticipants
import chat2.ParticipantFlags

// The names the socket-service plugins controller uses for the logger and the peers' state.
internal val ParticipantFlags.recorder: Boolean get() = isRecorder
internal val ParticipantFlags.hidden: Boolean get() = isHiddenParticipant
internal val RoomParticipants.joinedParticipants get() = getJoinedParticipants()
