package rtp

import com.shepeliev.webrtckmp.SessionDescriptionType

object SdpTypeParser {
    /** "offer", "pranswer", "answer" or "rollback" (any case); anything else throws. */
    fun parse(type: String): SessionDescriptionType = when (type.lowercase()) {
        "offer" -> SessionDescriptionType.Offer
        "pranswer" -> SessionDescriptionType.Pranswer
        "answer" -> SessionDescriptionType.Answer
        "rollback" -> SessionDescriptionType.Rollback
        else -> throw IllegalArgumentException("Unknown SDP type $type")
    }
}
