/*
 * Pairs a peer id with its integer priority, printing both in toString.
 */
package app.media

data class PeerPriority(
    val peerId: String,
    val priority: Int
) {
    override fun toString(): String = "PeerPriorityObject(peerId=$peerId, priority=$priority)"
}
