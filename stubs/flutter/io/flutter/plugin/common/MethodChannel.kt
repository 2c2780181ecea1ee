// Stand-in of Flutter's io.flutter.plugin.common.MethodChannel (the Flutter embedding is not on
// Maven Central): method calls sent on a named channel reach its handler, whose answer goes back as
// the reply: a map with "result", or with "error", "message" and "details"; null when the method is
// not implemented.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.setMessageHandler(name) { message, reply ->
            handler.onMethodCall(message as MethodCall, object : Result {
                override fun success(result: Any?) = reply.reply(mapOf("result" to result))

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                    reply.reply(mapOf("error" to errorCode, "message" to errorMessage, "details" to errorDetails))

                override fun notImplemented() = reply.reply(null)
            })
        }
    }
}
