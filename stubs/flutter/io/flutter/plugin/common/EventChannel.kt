// Stand-in of Flutter's io.flutter.plugin.common.EventChannel (the Flutter embedding is not on
// Maven Central): a "listen" method call sent on the named channel hands the stream handler a sink,
// whose events are sent back to the toolkit's side on the same channel.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface EventSink {
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)
        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler) {
        messenger.setMessageHandler(name) { message, reply ->
            val call = message as MethodCall
            if (call.method == "listen") handler.onListen(call.arguments, object : EventSink {
                override fun success(event: Any?) = messenger.send(name, event, null)
            })
            reply.reply(null)
        }
    }
}
