/*
 * Keeps an auth payload and, on join, packs the meeting info with the payload's token into an
 * EventBatch that the EventCollector sends. setAuthInfo must run before join.
 */
package app.auth

import callstats.events.MeetingInfo
import callstats2.EventCollector
import config.AuthPayload
import analytics.Environment
import analytics.EventBatch
import logging.Logger2

class AuthConnector(private val logger: Logger2, environment: Environment) : Authenticator {

    /**
     * lateinit, so join throws UninitializedPropertyAccessException if setAuthInfo was never
     * called.
     */
    private lateinit var authInfo: AuthPayload
    private val client: EventCollector = EventCollector(environment)
    override fun setAuthInfo(data: AuthPayload) {
        this.authInfo = data
    }

    override suspend fun join(meetingInfo: MeetingInfo) {
        val authInfo = this.authInfo.token
        val request = EventBatch(meetingInfo, authInfo)
        client.sendBatch(request)
    }
}
