package app.controllers

/**
 * Forwards a chat room event to the participant controller.
 */
internal suspend fun ParticipantController.onEventCoroutine(event: Int, payload: ByteArray) {
    // Passes event and payload through unchanged, with no decoding here.
    handleSocketJoinRoomEvent(event, payload)
}
