package hive.handlers

import com.shepeliev.webrtckmp.SessionDescription

/**
 * An offer to send to the server and what to run with the server's answer.
 */
class PlanResult(
    val offer: SessionDescription,
    val func: suspend (SessionDescription) -> Any?
)
