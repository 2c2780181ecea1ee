package hive.handlers

import com.shepeliev.webrtckmp.SessionDescription

/**
 * The offer of a new sender, what to run with the answer (it gives the local id), and the
 * sender's ssrc when the offer lists one.
 */
class SendResult(
    val offer: SessionDescription,
    val func: suspend (SessionDescription) -> String?,
    val rtpParameters: Long?
)
