package app.net

import app.net.ServerMessage as Message

class MessageCodec {
    /**
     * Keeps no state; every call goes through Message.factory().
     */
    companion object Codec{
        fun decode(message: ByteArray): Message{
            return Message.factory().decode(message)
        }

        fun encode(message: Message): ByteArray{
            return Message.factory().encode(message)
        }
    }
}
