package app.signaling

/**
 * Argument of resumeProducer; the shown code places no range on priority.
 */
class ConsumerRef(val localId: String, val priority: Int)
