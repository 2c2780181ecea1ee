package hive.handlers

import client.CodecSettings
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters

/**
 * A track to send in the given stream, with its encodings and the codec to pin it to.
 */
class SendRequest(
    val track: MediaStreamTrack,
    val stream: MediaStream,
    val screenShare: Boolean,
    val encodings: List<RtpEncodingParameters>?,
    val codec: CodecSettings?
)
