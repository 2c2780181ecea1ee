// Stand-in of androidx.lifecycle's Observer (Google Maven only).
package androidx.lifecycle

fun interface Observer<T> {
    fun onChanged(value: T)
}
