// Stand-in of Flutter's io.flutter.plugin.common.MethodChannel (the Flutter embedding is not on
// Maven Central): the reply path of a method call.
package io.flutter.plugin.common

class MethodChannel {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?)
    }
}
