package hive.handlers

import com.shepeliev.webrtckmp.SessionDescription

/**
 * An offer to send to the server (offer) and what to run with the server's answer (func).
 */
class PlanResult(
    val offer: SessionDescription,
    val func: suspend (SessionDescription) -> Any?
)
