/*
 * Lets a room data source push updates to a sink. Every member has an empty default body, so an
 * implementer overrides only the updates it cares about and the rest are ignored. The push*
 * members carry permissions, screen shares, plugins and meeting meta. The on* members carry
 * participant, self, meta and raw room-data changes.
 */
package app.listeners

import app.media.DyteJoinedMeetingParticipant
import app.media.SelfParticipant
import app.model.Permissions
import chat2.DytePlugin
import io.evbenor.core.network.models.UserPresetDesignToken
import listener.SdpInvalidLine

/**
 * Room data updates: self permissions, screen shares, plugins, the meeting's meta data, the joined
 * participants and the self participant.
 */
interface DataUpdateListener : SdpInvalidLine {
    fun pushPermissions(permission: Permissions) {}
    fun pushScreenShares(screenShares: List<DyteJoinedMeetingParticipant>) {}
    fun pushPlugins(plugins: List<DytePlugin>) {}
    fun pushMeta(
        roomName: String,
        meetingTitle: String,
        meetingStartedTimestamp: String,
        roomType: String,
        designToken: UserPresetDesignToken,
    ) {}
    fun onParticipantsUpdated(participants: List<DyteJoinedMeetingParticipant>) {}
    fun onSelfUpdated(self: SelfParticipant) {}
    fun onMetaUpdated(meetingTitle: String, roomName: String, meetingStartedAt: String, meetingType: String, roomId: String) {}
    fun onRoomDataUpdated(data: Map<String, Any?>) {}
}
