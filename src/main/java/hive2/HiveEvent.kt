package hive2

/**
 * data is null for "pause" and "resume"; "close" carries the reason, "newtransport" the transport.
 */
class HiveEvent(
    val name: String,
    var data: Any? = null
)
