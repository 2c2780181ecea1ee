// Stand-in of androidx.lifecycle's LifecycleOwner (Google Maven only): a marker here, always active.
package androidx.lifecycle

interface LifecycleOwner
