/*
 * One timed span keyed by id; endedAt stays -1 until ended.
 */
package observability

data class DyteTrace(
    val id: String,
    val startedAt: Long,
    var endedAt: Long = -1,
    private var isProcessed: Boolean = false
)
