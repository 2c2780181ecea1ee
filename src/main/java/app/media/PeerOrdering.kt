package app.media

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PeerOrdering {
    private val peerOrder = PeerOrderList()
    private val pendingPeers = LinkedHashSet<String>()

    private val mutablePeersFlow = MutableStateFlow<String?>(null)
    private val peersFlow: StateFlow<String?> = mutablePeersFlow

    private fun removeFromPending(peerId: String) {
        pendingPeers.remove(peerId)
    }

    /**
     * The flow carries the first peer in the order, or null when the order is empty.
     */
    private fun publishPeers(lastPeer: String?) {
        mutablePeersFlow.value = lastPeer
    }

    /** @return New index of [peerId] in [peerOrder], `0` if it was only marked pending, `-1` if unchanged or removed */
    fun updatePriority(peerId: String, priority: Int): Int {
        // Any negative priority only marks the peer pending; it is not ordered and nothing is
        // published.
        if (priority < 0) {
            pendingPeers.add(peerId)
            return 0
        }
        else if (pendingPeers.contains(peerId) && (priority > 0 || priority == ASK_TO_JOIN_PRIORITY)) {
            removeFromPending(peerId)

            if (priority == ASK_TO_JOIN_PRIORITY) {
                return -1
            }
        }
        else if (priority == DISABLE_PRIORITY) {
            removePeer(peerId)

            return -1
        }

        val index = peerOrder.insertPeer(peerId, priority)

        // -1 means the position did not change, so the flow is republished only on an insert or a
        // move.
        if (index != -1) {
            publishPeers(peerOrder.firstOrNull())
        }

        return index
    }

    fun removePeer(peerId: String) {
        removeFromPending(peerId)
        peerOrder.removePeer(peerId)

        publishPeers(peerOrder.firstOrNull())
    }

    fun getPeersFlow(): StateFlow<String?> = peersFlow

    fun getPeerOrder(): List<String> = peerOrder.toList()

    fun getPendingPeers(): List<String> = pendingPeers.toList()

    fun getAllPeers(): List<String> = (getPendingPeers() + getPeerOrder()).distinct()

    companion object {
        /** Takes a pending peer out of the pending set without ordering it */
        const val ASK_TO_JOIN_PRIORITY = 246267631

        /** Removes a peer that is not pending from the ordering */
        const val DISABLE_PRIORITY = 229490415
    }
}
