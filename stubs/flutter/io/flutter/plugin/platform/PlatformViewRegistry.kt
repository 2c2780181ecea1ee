// Stand-in of Flutter's io.flutter.plugin.platform.PlatformViewRegistry (the Flutter embedding is
// not on Maven Central): the engine's platform view factories by view type; the engine makes each
// platform view through the factory of its type.
package io.flutter.plugin.platform

import java.util.concurrent.ConcurrentHashMap

class PlatformViewRegistry {
    private val factories = ConcurrentHashMap<String, PlatformViewFactory>()

    /** False when viewTypeId already has a factory. */
    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    fun getFactory(viewTypeId: String): PlatformViewFactory? = factories[viewTypeId]
}
