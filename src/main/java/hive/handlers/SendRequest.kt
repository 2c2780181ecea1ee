package hive.handlers

import client.CodecSettings
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters

class SendRequest(
    val track: MediaStreamTrack,
    val streamId: String,
    val encodings: List<RtpEncodingParameters>?,
    val codec: CodecSettings?
)
