package hive2

import webrtc.MediaTrack
import webrtc.MessageMetadata
import webrtc.Receiver

/**
 * Only sender and metadata may be null. mid and receiver are always set.
 */
class MessageRoute(
    val mid: String,
    val receiver: Receiver,
    val sender: MediaTrack?,
    val metadata: MessageMetadata?
)
