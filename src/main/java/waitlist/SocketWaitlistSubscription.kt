/*
 * Routes media-socket notifications for the waiting-room accept and reject codes to the subscriber
 * that SubscriberSlot holds in value. When a subscriber is attached to an empty slot,
 * socketListener is registered for both codes. Incoming messages are dispatched by type alone, and
 * their payload is ignored.
 */
package waitlist

import app.socket.MediaConstants.RoomRequestType.WAITING_ROOM_REQUEST_ACCEPTED
import app.socket.MediaConstants.RoomRequestType.WAITING_ROOM_REQUEST_REJECTED
import app.socket.MediaRoomClient
import app.socket.MessageHandler
import app.waitlist.SubscriberSlot

class SocketWaitlistSubscription(
    private val socketService: MediaRoomClient,
) : SubscriberSlot() {
    private val socketListener = object : MessageHandler {
        override fun onMessage(type: Int, rawMessage: String?, binaryData: ByteArray?) {
            onSocketEvent(type, binaryData)
        }
    }

    private fun onSocketEvent(
        event: Int,
        bytes: ByteArray?,
    ) {
        // An accept code calls onOpen and a reject code calls onClose; any other code is ignored.
        // With no subscriber attached, nothing happens.
        if (event == WAITING_ROOM_REQUEST_ACCEPTED.code) {
            value?.onOpen()
        } else if (event == WAITING_ROOM_REQUEST_REJECTED.code) {
            value?.onClose()
        }
    }

    override fun attach(subscriber: SubscriberCallbacks): Boolean {
        // The handlers are only set when the slot is empty, so a later attach does not register
        // them again. The base class decides what attach returns.
        if (this.value == null) {
            socketService.setNotificationHandler(WAITING_ROOM_REQUEST_ACCEPTED.code, socketListener)
            socketService.setNotificationHandler(WAITING_ROOM_REQUEST_REJECTED.code, socketListener)
        }
        return super.attach(subscriber)
    }

    override fun detach(subscriber: SubscriberCallbacks): Boolean {
        // Only detaching the current subscriber reaches these calls; the base detach decides what
        // is returned.
        if (this.value == subscriber) {
            socketService.registerHandler(WAITING_ROOM_REQUEST_ACCEPTED.code, socketListener)
            socketService.registerHandler(WAITING_ROOM_REQUEST_REJECTED.code, socketListener)
        }
        return super.detach(subscriber)
    }
}
