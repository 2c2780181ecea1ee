// Stand-in of Flutter's io.flutter.embedding.engine.plugins.FlutterPlugin (the Flutter embedding is
// not on Maven Central): what the engine hands a plugin it attaches, its message path and its
// platform view registry.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val binaryMessenger: BinaryMessenger, val platformViewRegistry: PlatformViewRegistry)
}
