// Stand-in of androidx.lifecycle's Observer (served only as an AAR, whose own dependencies Maven puts on no class path).
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}
