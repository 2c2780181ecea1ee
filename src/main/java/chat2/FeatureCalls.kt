package chat2

import app.controllers.MetaController
import app.controllers.ParticipantController
import listeners.ParticipantUpdateListener

// Controller members in the call form the modules use.
internal fun ParticipantController.addParticipantListener(participant: MeetingParticipant, listener: ParticipantUpdateListener) =
    addParticipantUpdateListener(participant, listener)
internal fun ParticipantController.removeParticipantListener(participant: MeetingParticipant) =
    removeParticipantUpdateListeners(participant)
internal fun MetaController.roomName() = getRoomName()
internal fun MetaController.meetingTitle() = getMeetingTitle()
internal fun MetaController.meetingType() = getMeetingType()
internal fun MetaController.meetingStartedTimestamp() = getMeetingStartedTimestamp()
internal fun MetaController.activeTab() = getActiveTab()
