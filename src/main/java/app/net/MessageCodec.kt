package app.net


class MessageCodec {
    /**
     * Keeps no state; every call goes through ServerMessage.factory().
     */
    companion object Codec{
        fun decode(message: ByteArray): ServerMessage{
            return ServerMessage.factory().decode(message)
        }

        fun encode(message: ServerMessage): ByteArray{
            return ServerMessage.factory().encode(message)
        }
    }
}
