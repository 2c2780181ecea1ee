package app.media

class PeerOrderList: Iterable<String> {
    private val order = ArrayList<String>()
    private val priorities = LinkedHashMap<String, PeerPriority>()

    fun indexOfPeer(peerId: String): Int = if (priorities.contains(peerId)) order.indexOf(peerId) else -1

    /**
     * Add or update [peerId] with [priority] in the order
     *
     * @return Index of [peerId] if new; `-1` if already exists and its index is unchanged
     */
    fun insertPeer(peerId: String, priority: Int): Int {
        if (!priorities.contains(peerId)) {
            priorities[peerId] = PeerPriority(peerId, priority)

            // Example: with three peers, priority 1 goes to index 0 and priority 10 to index 3; on
            // an empty list the range is 0..0.
            order.add(
                // Placing at priority subtract ones index (as priority is 1-based)
                // If priority is out of bounds put at start (0) or at end (size)
                (priority - 1).coerceIn(order.indices.first, order.indices.last + 1),
                peerId
            )

            return indexOfPeer(peerId)
        }

        else {
            val oldIndex = indexOfPeer(peerId)
            // The nested insertPeer call takes the new-peer branch, because the peer was just
            // removed from priorities.
            removePeer(peerId)
            val newIndex = insertPeer(peerId, priority)

            if (oldIndex != newIndex) {
                return newIndex
            }

            return -1
        }
    }

    fun removePeer(peerId: String) {
        if (priorities.contains(peerId)) {
            // Read the index before removing from priorities, since indexOfPeer returns -1 once
            // the key is gone.
            val index = indexOfPeer(peerId)

            priorities.remove(peerId)
            order.removeAt(index)
        }
    }

    override fun toString(): String = order.toString()

    override fun iterator(): Iterator<String> = order.iterator()
}
