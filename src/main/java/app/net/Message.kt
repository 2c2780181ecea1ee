package app.net

/**
 * Sealed class used to determine what type of frame was sent from the
 * server. Can be one of either a text or binary frame.
 *
 * Use a 'when' or 'if' statement to determine which subclass the received message is,
 * and then get the corresponding message as either a text message (String)
 * or as a byte array (ByteArray).
 */
sealed class Message {
    data class Text(val message: String): Message()
    data class Binary(val message: ByteArray) : Message() {
        /**
         * Arrays compare by reference, so equals and hashCode use content to make Binary messages
         * holding the same bytes equal and hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            other as Binary
            if (!message.contentEquals(other.message)) return false
            return true
        }

        override fun hashCode(): Int {
            return message.contentHashCode()
        }
    }
}
