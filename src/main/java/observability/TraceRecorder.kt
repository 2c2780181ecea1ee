/*
 * Marks when a trace, named by its id, starts and ends.
 */
package observability

interface TraceRecorder {
    fun startTrace(id: String)
    fun endTrace(id: String)
}
