/*
 * Holds producer creation inputs: an optional track, a stream, optional encodings, codec settings,
 * stop and pause flags, and metadata, each nullable except stream.
 */
package hive2

import client.CodecSettings
import com.shepeliev.webrtckmp.MediaStream
import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtpEncodingParameters

class ProducerConfig(
        val track: MediaStreamTrack?,
        val stream: MediaStream,
        val encodings: List<RtpEncodingParameters>?,
        val codecOptions: CodecSettings?,
        val stopTracks: Boolean?,
        val disableTrackOnPause: Boolean?,
        val zeroRtpOnPause: Boolean?,
        val metadata: Map<String, Any?>?,
)
