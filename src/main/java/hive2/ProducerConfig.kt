package hive2

import client.CodecSettings
import media.MediaStream2
import media.MediaTrack
import media.RtpEncoding

/**
 * Only stream is required, and every other field may be null.
 */
class ProducerConfig(
        val track: MediaTrack?,
        val stream: MediaStream2,
        val encodings: List<RtpEncoding>?,
        val codecSettings: CodecSettings?,
        val simulcast: Boolean?,
        val dtx: Boolean?,
        val red: Boolean?,
        val metadata: Map<String, Any?>?,
)
