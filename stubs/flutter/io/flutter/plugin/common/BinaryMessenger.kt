// Stand-in of Flutter's io.flutter.plugin.common.BinaryMessenger (the Flutter embedding is not on
// Maven Central): the message path between the toolkit's side and the platform's, by channel name.
// Two messengers joined at construction are the two ends; a message is the value itself, not its
// encoded bytes.
package io.flutter.plugin.common

import java.util.concurrent.ConcurrentHashMap

class BinaryMessenger(other: BinaryMessenger? = null) {
    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }

    private val handlers = ConcurrentHashMap<String, BinaryMessageHandler>()
    private var peer: BinaryMessenger? = other?.also { it.peer = this }

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler) {
        handlers[channel] = handler
    }

    /** Hands message to the other end's handler of channel; its reply (null without a handler) reaches callback. */
    fun send(channel: String, message: Any?, callback: BinaryReply?) {
        val handler = peer!!.handlers[channel]
        if (handler == null) callback?.reply(null) else handler.onMessage(message) { callback?.reply(it) }
    }
}
