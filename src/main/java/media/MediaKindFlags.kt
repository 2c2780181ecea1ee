/*
 * Records whether audio and video are enabled and answers per media kind, treating every kind
 * other than audio as video.
 */
package media

import rtp.RtpMediaType

class MediaKindFlags(
    private var audioEnabled: Boolean,
    private var videoEnabled: Boolean,
    private var tmp: Map<String, Boolean> = emptyMap()
) {
    fun isEnabledFor(kind: RtpMediaType): Boolean {
        return when (kind) {
            RtpMediaType.RTCRtpMediaTypeAudio -> audioEnabled
            else -> videoEnabled
        }
    }
}
