package waitlist

import dyte.core.Result
import kotlinx.coroutines.flow.Flow

/**
 * The host's side of the waiting room on the socket service.
 */
internal interface WaitlistHostHandler {
    suspend fun getWaitlistedParticipants(): List<Participant>
    suspend fun acceptWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception>
    suspend fun rejectWaitlistedParticipant(userIds: List<String>): Result<Unit, Exception>
    fun hostEvents(): Flow<HostEvent>
}
