// Stand-in of Flutter's io.flutter.plugin.platform.PlatformView and PlatformViewFactory (the Flutter
// embedding is not on Maven Central): an Android view shown inside the toolkit's widget tree.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View?

    fun onFlutterViewAttached(flutterView: View) {}

    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}
