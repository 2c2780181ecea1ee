// Stand-in of Flutter's io.flutter.plugin.common.StandardMessageCodec (the Flutter embedding is not
// on Maven Central): the codec a platform view factory names for its creation arguments.
package io.flutter.plugin.common

class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
