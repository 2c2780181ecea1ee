// Stand-in of Flutter's io.flutter.embedding.engine.plugins.activity.ActivityAware and
// ActivityPluginBinding (the Flutter embedding is not on Maven Central): the engine tells an
// attached plugin the activity it runs in.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

class ActivityPluginBinding(val activity: Activity)
