package media

/** A joined participant of the meeting, as the participant store actions name it. */
typealias JoinedMeetingParticipant = app.media.DyteJoinedMeetingParticipant
