package media

import rtp.LocalRtpParameters
import rtp.RtpMediaType
import kotlinx.coroutines.flow.MutableSharedFlow as g_2

/**
 * A plain class with no equals override, so instances compare by identity.
 */
class ConsumerInfo(
    val id: String,
    val producerId: String,
    val kind: RtpMediaType,
    val rtpParameters: LocalRtpParameters,
    val appData: Map<String, Any?>,
    private val events: g_2<Unit>?,
    val peerId: String
) {
}
