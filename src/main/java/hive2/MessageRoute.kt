/*
 * Groups a media id with its RTP receiver, an optional track and an optional transceiver.
 */
package hive2

import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpReceiver
import com.shepeliev.webrtckmp.RtpTransceiver

class MessageRoute(
    val mid: String,
    val receiver: RtpReceiver,
    val sender: MediaStreamTrack?,
    val metadata: RtpTransceiver?
)
