package hive.handlers

import com.shepeliev.webrtckmp.SessionDescription

/**
 * An offer to send to the server (name) and what to run with the server's answer (handler).
 */
class PlanResult(
    val offer: SessionDescription,
    val func: suspend (SessionDescription) -> Any?
) {
    val name: SessionDescription get() = offer
    val handler: suspend (SessionDescription) -> Any? get() = func
}
