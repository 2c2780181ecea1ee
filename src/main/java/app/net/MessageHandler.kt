package app.net

/**
 * Receives every envelope read by a [Sockrates] client; [index] is the slot it was added at.
 */
interface MessageHandler {
    fun handle(client: Sockrates, index: Int, message: ServerMessage)
}
