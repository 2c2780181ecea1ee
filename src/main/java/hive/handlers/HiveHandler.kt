package hive.handlers

import com.shepeliev.webrtckmp.MediaStreamTrack
import com.shepeliev.webrtckmp.RtcStatsReport
import com.shepeliev.webrtckmp.RtpReceiver
import com.shepeliev.webrtckmp.RtpTransceiver

/**
 * Base of the handlers a hive transport drives. The maps are keyed by local id (the mid):
 * transceivers of sent tracks and of consumed ones, receivers of consumed tracks.
 */
abstract class HiveHandler {
    abstract val planName: String
    val transceivers = mutableMapOf<String?, RtpTransceiver>()
    val receivers = mutableMapOf<String, RtpReceiver>()

    abstract suspend fun getReceiverStats(localId: String): RtcStatsReport

    abstract suspend fun getSenderStats(localId: String): RtcStatsReport

    abstract suspend fun replaceTrack(localId: String, track: MediaStreamTrack?)

    abstract suspend fun stopSending(localId: String): PlanResult
}
