package app.auth

import callstats.events.MeetingInfo
import config.AuthPayload

/**
 * Holds the peer's auth data and sends event batches with it.
 */
interface Authenticator {
    fun setAuthInfo(data: AuthPayload)
    suspend fun join(meetingInfo: MeetingInfo)
}
