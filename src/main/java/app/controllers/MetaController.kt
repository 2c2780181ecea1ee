package app.controllers

import app.media.ViewType
import app.media.ActiveTabType
import app.util.UuidGenerator
import spotlight.ActiveTab

/**
 * The meeting's identity and room data: ids, names, type, title and start time. Set during init
 * and join, read by the other controllers and the meta module.
 */
class MetaController {
    private var peerId: String = UuidGenerator().generate()
    private var userId: String = ""
    private var roomName: String = ""
    private var roomUuid: String = ""
    private var meetingId: String = ""
    private var organizationId: String = ""
    private var meetingTitle: String = ""
    private var meetingStartedTimestamp: String = ""
    private var meetingType: ViewType = ViewType.GROUP_CALL
    private var mediaConfig = MeetingConfig(false, false)
    private var roomNodeLink: String = ""
    private var authToken: String = ""

    fun getPeerId(): String = peerId

    /**
     * Gives self a fresh peer id, used when the sockets rejoin as a new peer.
     */
    fun renewPeerId(): String {
        peerId = UuidGenerator().generate()
        return peerId
    }

    fun getUserId(): String = userId
    fun setUserId(userId: String) { this.userId = userId }

    fun getRoomName(): String = roomName
    fun setRoomName(roomName: String) { this.roomName = roomName }

    fun getRoomUuid(): String = roomUuid
    fun setRoomUuid(roomUuid: String) { this.roomUuid = roomUuid }

    fun getMeetingId(): String = meetingId
    fun setMeetingId(meetingId: String) { this.meetingId = meetingId }

    fun getOrganizationId(): String = organizationId
    fun setOrganizationId(organizationId: String) { this.organizationId = organizationId }

    fun getMeetingTitle(): String = meetingTitle
    fun setMeetingTitle(meetingTitle: String) { this.meetingTitle = meetingTitle }

    fun getMeetingStartedTimestamp(): String = meetingStartedTimestamp
    fun setMeetingStartedTimestamp(timestamp: String) { meetingStartedTimestamp = timestamp }

    fun getMeetingType(): ViewType = meetingType
    fun setMeetingType(meetingType: ViewType) { this.meetingType = meetingType }

    /**
     * Audio and video as asked for in the meeting info at init.
     */
    fun getMediaConfig(): MeetingConfig = mediaConfig
    fun setMediaConfig(mediaConfig: MeetingConfig) { this.mediaConfig = mediaConfig }

    fun getAuthToken(): String = authToken
    fun setAuthToken(authToken: String) { this.authToken = authToken }

    fun getRoomNodeLink(): String = roomNodeLink
    fun setRoomNodeLink(roomNodeLink: String) { this.roomNodeLink = roomNodeLink }

    /**
     * The tab shared with the room: read from and sent through the spotlight controller, which the
     * container hands in once it is built.
     */
    internal var activeTabSource: () -> ActiveTab? = { null }
    internal var activeTabSender: suspend (String, ActiveTabType) -> Unit = { _, _ -> }

    fun getActiveTab(): ActiveTab? = activeTabSource()

    suspend fun setActiveTab(id: String, type: ActiveTabType) = activeTabSender(id, type)
}
