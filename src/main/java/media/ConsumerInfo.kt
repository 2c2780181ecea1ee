/*
 * Carries the server's description of a consumer to create: ids, media kind, RTP parameters, app
 * data and the owning peer.
 */
package media

import rtp.LocalRtpParameters
import rtp.RtpMediaType
import kotlinx.coroutines.flow.MutableSharedFlow

class ConsumerInfo(
    val id: String,
    val producerId: String,
    val kind: RtpMediaType,
    val rtpParameters: LocalRtpParameters,
    val appData: Map<String, Any?>,
    private val events: MutableSharedFlow<Unit>?,
    val peerId: String
) {
}
