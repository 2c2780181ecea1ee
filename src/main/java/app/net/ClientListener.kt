package app.net


/**
 * A listener interface to handle different websocket events.
 */
interface ClientListener {
    /**
     * Called when a websocket connection is established.
     */
    fun onConnected(client: Sockrates) {}

    /**
     * Called when a message is received from the server.
     */
    fun onMessage(client: Sockrates, message: Message) {}

    /**
     * Called when a low level websocket frame is received from the server.
     */
    fun onFrame(client: Sockrates, message: ServerMessage) {}

    /**
     * Called when an error occurs.
     */
    fun onError(client: Sockrates, exception: Exception) {}

    /**
     * Called when the socket connection state changes.
     */
    fun onStateChanged(client: Sockrates, newState: ClientState) {}

    /**
     * Called when the connection is disconnected.
     * @param code The close code of the disconnection.
     * @param reason The reason of the disconnection.
     */
    fun onDisconnected(client: Sockrates, code: Int, reason: String) {}
}
