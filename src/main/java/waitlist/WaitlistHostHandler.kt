package waitlist

import app.socket.MediaRoomClient
import dyte.core.Result
import kotlinx.coroutines.flow.Flow
import media.edge.RoomParticipants

/**
 * The host's side of the waiting room on the socket service.
 */
internal interface WaitlistHostHandler {
    suspend fun getWaitlistedParticipants(): List<Participant>
    suspend fun acceptWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception>
    suspend fun rejectWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception>
    fun hostEvents(): Flow<HostEvent>

    // The names the waitlist controller calls these under.
    fun waitlistEvents() = hostEvents()
    suspend fun fetchWaitlistedParticipants() = getWaitlistedParticipants()
    suspend fun acceptWaitingRequests(userIds: List<String>) = acceptWaitlistedParticipant(userIds)
    suspend fun rejectWaitingRequests(userIds: List<String>) = rejectWaitlistedParticipant(userIds)
}

internal suspend fun MediaRoomClient.sendMessage(type: Int, data: ByteArray?) = send(type, data)
internal val RoomParticipants.peerId: String get() = peer_id
