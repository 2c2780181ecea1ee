package ma

/**
 * Snapshot of room stage membership by peer IDs.
 */
data class RoomStageState(
    val onStagePeerIds: Set<String>,
    val approvedStagePeerIds: Set<String>,
    val requestStagePeerIds: Set<String>,
)
