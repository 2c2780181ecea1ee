// Stand-in of Flutter's io.flutter.plugin.common.MethodCall (the Flutter embedding is not on Maven
// Central): a method name and its arguments, a map or nothing.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?

    fun hasArgument(key: String): Boolean = (arguments as? Map<*, *>)?.containsKey(key) ?: false
}
