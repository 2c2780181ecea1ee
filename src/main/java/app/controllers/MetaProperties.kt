package app.controllers

import app.media.ViewType

/*
 * The meta data as properties, for callers that read the session info or room configuration.
 */
val MetaController.peerId: String get() = getPeerId()
val MetaController.roomUrl: String get() = getRoomName()
val MetaController.authToken: String get() = getAuthToken()
val MetaController.meetingTitle: String get() = getMeetingTitle()
val MetaController.roomName: String get() = getRoomName()
val MetaController.meetingStartedAt: String get() = getMeetingStartedTimestamp()
val MetaController.meetingType: ViewType get() = getMeetingType()
val MetaController.meetingConfig: MeetingConfig get() = getMediaConfig()
val MetaController.roomId: String get() = getMeetingId()
var MetaController.roomNodeLink: String
    get() = getRoomNodeLink()
    set(value) = setRoomNodeLink(value)
