// Stand-in of Firebase's FirebaseTrace (Google Maven only): sections of the platform trace.
package com.google.firebase.tracing

import android.os.Trace

object FirebaseTrace {
    @JvmStatic
    fun pushTrace(name: String) = Trace.beginSection(name)

    @JvmStatic
    fun popTrace() = Trace.endSection()
}
