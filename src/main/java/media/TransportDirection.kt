/*
 * Names which way a transport carries media, send or recv, with private maps between each constant
 * and its lowercase name.
 */
package media

enum class TransportDirection {
    send, recv;

    companion object {
        private val directionByName = mapOf(
            "send" to send,
            "recv" to recv,
        )

        private val nameByDirection = mapOf(
            send to "send",
            recv to "recv",
        )
    }
}
