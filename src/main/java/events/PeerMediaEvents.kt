package events

import socket.inbound.WebSocketConsumerControl
import socket.inbound.WebSocketResumeConsumer

/*
 * A peer's video turned on or off, as the hive media reports it to the participant controller.
 * In a hive meeting the video models carry the peer id (also where the room node puts a consumer id).
 */
fun PeerVideoMutedEvent(peerId: String) = WebSocketConsumerControl(consumerId = peerId, peerId = peerId)
fun PeerVideoUnmutedEvent(peerId: String) = WebSocketResumeConsumer(consumerId = peerId, peerId = peerId)
