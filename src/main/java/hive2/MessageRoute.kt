package hive2

import com.shepeliev.webrtckmp.MediaStreamTrack as MediaTrack
import com.shepeliev.webrtckmp.RtpReceiver as Receiver
import com.shepeliev.webrtckmp.RtpTransceiver as MessageMetadata

/**
 * Only sender and metadata may be null. mid and receiver are always set.
 */
class MessageRoute(
    val mid: String,
    val receiver: Receiver,
    val sender: MediaTrack?,
    val metadata: MessageMetadata?
) {
    val track: MediaTrack? get() = sender
    val transceiver: MessageMetadata? get() = metadata
}
