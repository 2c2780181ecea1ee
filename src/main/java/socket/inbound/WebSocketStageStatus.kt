package socket.inbound

import kotlinx.serialization.Serializable

/**
 * A peer's stage status as the room node sends it.
 */
@Serializable
enum class WebSocketStageStatus {
    ON_STAGE,
    OFF_STAGE,
    REQUESTED_TO_JOIN_STAGE,
    ACCEPTED_TO_JOIN_STAGE,
    REJECTED_TO_JOIN_STAGE
}
