// Stand-in of androidx.lifecycle's LifecycleOwner (served only as an AAR, whose own dependencies Maven puts on no class path): a marker here, always active.
package androidx.lifecycle

interface LifecycleOwner
