package app.signaling

/**
 * Argument of setMaxSpatialLayer; the shown code places no range on priority.
 */
class ConsumerRef(val localId: String, val priority: Int)
